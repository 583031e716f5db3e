/*
 * Callback with no arguments for a messages button click.
 */
package com.teldelor.demo.interfaces;

public interface MessagesButtonClickListener {

    void messagesButtonClick();

}
