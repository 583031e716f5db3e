/*
 * Callback passing a user id and an int type when writing a message is requested.
 */
package com.teldelor.demo.interfaces;

public interface WriteMessageButtonListener {

    void writeMessageButtonClicked(long userId, int type);

}
