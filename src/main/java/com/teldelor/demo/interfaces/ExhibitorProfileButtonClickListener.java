/*
 * Callback reporting the id of the exhibitor whose profile button was clicked.
 */
package com.teldelor.demo.interfaces;

public interface ExhibitorProfileButtonClickListener {

    void exhibitorProfileButtonClicked(long exhibitorId);

}
