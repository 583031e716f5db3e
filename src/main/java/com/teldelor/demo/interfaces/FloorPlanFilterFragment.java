/*
 * Exposes the currently selected filter item as a string.
 */
package com.teldelor.demo.interfaces;

public interface FloorPlanFilterFragment {

    String getSelectedItem();
}
