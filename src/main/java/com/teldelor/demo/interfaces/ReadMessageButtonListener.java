/*
 * Callback whose message id is a boxed Long, so unlike a primitive id it may be null.
 */
package com.teldelor.demo.interfaces;

public interface ReadMessageButtonListener {

    void readMessageButtonClicked(Long messageId);

}
