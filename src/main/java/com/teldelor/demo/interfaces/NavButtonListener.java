/*
 * Handles a navigation click that carries an ApplicationMenu, and a request to open the menu.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.models.menu.ApplicationMenu;

public interface NavButtonListener {

    void navButtonClicked(ApplicationMenu applicationMenu);

    void openMenu();
}
