/*
 * Callback for objects that listen to named notifications from NotificationCenter.
 */
package com.teldelor.demo.interfaces;

public interface NotificationObserver {

    /**
     * Called by NotificationCenter for each notification this observer was added for. tag is the
     * notification's name.
     */
    void receiveNotification(String tag);
}
