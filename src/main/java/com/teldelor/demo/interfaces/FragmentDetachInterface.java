/*
 * Single hook to cancel the implementer's running query task.
 */
package com.teldelor.demo.interfaces;

public interface FragmentDetachInterface {

    void cancelQueryTask();
}
