/*
 * Callback reporting a clicked exhibitor list item by its long id.
 */
package com.teldelor.demo.interfaces;

public interface ExhibitorsItemClickListener {

    void exhibitorsItemClicked(long id);

}
