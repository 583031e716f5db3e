/*
 * Callback with no arguments, invoked for a connections button click.
 */
package com.teldelor.demo.interfaces;

public interface ConnectionsButtonClickListener {

    void connectionsButtonClick();

}
