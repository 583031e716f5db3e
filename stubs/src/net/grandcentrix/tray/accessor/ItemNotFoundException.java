package net.grandcentrix.tray.accessor;

/**
 * Stand-in for Tray's checked exception (no Maven coordinate serves Tray): thrown by
 * {@link net.grandcentrix.tray.TrayAppPreferences#getString(String)} for a key that is not stored.
 */
public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
