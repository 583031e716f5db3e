/*
 * Callback reporting a clicked visitor by its long id.
 */
package com.teldelor.demo.interfaces;

public interface VisitorsItemClickListener {

    void visitorsItemClicked(long visitorId);

}
