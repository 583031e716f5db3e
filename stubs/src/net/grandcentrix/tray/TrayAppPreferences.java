package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.accessor.ItemNotFoundException;

/**
 * Stand-in for Tray's app preferences (no Maven coordinate serves Tray). Values are kept in one
 * private SharedPreferences file, as strings like Tray keeps them, so they survive a restart.
 * Writes are committed before put and remove return. Unlike Tray, this is not shared across
 * processes.
 */
public class TrayAppPreferences {

    private static final String FILE_NAME = "tray_app_preferences";

    private final SharedPreferences preferences;

    public TrayAppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @throws ItemNotFoundException if nothing is stored under the key
     */
    public String getString(String key) throws ItemNotFoundException {
        if (!preferences.contains(key)) {
            throw new ItemNotFoundException("no item for key " + key);
        }
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
