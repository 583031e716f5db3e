/*
 * Lets a fragment ask its host whether the options menu is hidden.
 */
package com.teldelor.demo.interfaces;

public interface DrawerControllerEnableMenuInterface {

    /**
     * True while the host hides the options menu; fragments then hide their search item.
     */
    boolean hideOptionsMenu();
}
