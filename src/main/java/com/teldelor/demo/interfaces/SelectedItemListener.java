/*
 * Asks the implementer to show or hide its delete menu item.
 */
package com.teldelor.demo.interfaces;

public interface SelectedItemListener {

    void showDeleteMenuItem(boolean isVisible);

}
