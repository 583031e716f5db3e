/*
 * Callback reporting a clicked event item by its long id.
 */
package com.teldelor.demo.interfaces;

public interface EventItemClickListener {

    void eventItemClicked(long id);

}
