/*
 * Keeps the app's theme colors as ARGB ints in a name-keyed map owned by one shared instance,
 * mirrored into Tray preferences and announced through local notifications. create must run once
 * before get or any static getter; it seeds four colors from preferences, falling back to color
 * resources, adds a pressed tint read from resources, and listens for "colors_pre_updated".
 * setColorByIndex and setColors update the map and preferences together and send "colors_updated"
 * when something changed. changeColorByIndex writes preferences alone; at index 3 it sends
 * "colors_pre_updated", whose receiver calls updateColors to copy preferences into the map and
 * then send "colors_updated".
 */
package com.teldelor.demo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.Log;

import com.teldelor.demo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import net.grandcentrix.tray.TrayAppPreferences;

public class ColorManager {

    private final Context context;

    public static final String PRIMARY_TINT_COLOR = "primary";
    public static final String SECONDARY_TINT_COLOR = "secondary";
    public static final String PRIMARY_FONT_COLOR = "primary_font";
    public static final String SECONDARY_FONT_COLOR = "secondary_font";
    public static final String PRIMARY_TINT_COLOR_PRESSED = "primary_pressed";

    private static final String TAG = "ColorManager";

    /**
     * Color name to ARGB value; create fills the four named slots plus the pressed tint, and
     * setColor can add further names.
     */
    private Map<String, Integer> colors;

    private static ColorManager instance = null;

    /**
     * colorNames and colorIds are paired by position, so colorIds[i] is the resource default for
     * key colorNames[i]; reordering one array without the other would give slots the wrong
     * defaults.
     */
    private static final String[] colorNames = new String[]{PRIMARY_TINT_COLOR, SECONDARY_TINT_COLOR, PRIMARY_FONT_COLOR, SECONDARY_FONT_COLOR};
    private static final int[] colorIds = new int[]{R.color.primary_tint_color, R.color.secondary_tint_color,
            R.color.primary_font_color, R.color.secondary_font_color};

    public ColorManager(Context context) {
        colors = new HashMap<>();
        this.context = context;
    }

    /**
     * A second call throws RejectedExecutionException instead of replacing the instance; the
     * update receiver is registered on the context passed here.
     */
    public static synchronized ColorManager create(Context context) {
        if (null == instance) {
            instance = new ColorManager(context);
            TrayAppPreferences preferences = AppDelegate.getInstance().getSharedPreferences();
            for (int i = 0; i < colorNames.length && i < colorIds.length; i++) {
                // A stored value wins; the resource color is used only when the key has never been
                // written to preferences.
                int color = preferences.getInt(colorNames[i], context.getResources().getColor(colorIds[i]));
                instance.colors.put(colorNames[i], color);
            }
            // The pressed tint is not in colorNames, so setColorByIndex, changeColorByIndex,
            // setColors and updateColors never change it.
            instance.colors.put(PRIMARY_TINT_COLOR_PRESSED, context.getResources().getColor(R.color.primary_tint_color_pressed));
            NotificationCenter.registerReceiver(context, instance.mColorUpdatedReceiver, "colors_pre_updated");
            return instance;
        }
        else {
            throw new RejectedExecutionException(ColorManager.class.getName() + "cannot be created again.");
        }
    }

    /**
     * Throws RejectedExecutionException until create has run; every static getter below goes
     * through this check.
     */
    public static ColorManager get() {
        if (null != instance) {
            return instance;
        }
        else {
            throw new RejectedExecutionException(ColorManager.class.getName() + " not init.");
        }
    }

    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateColors();
        }
    };

    @ColorInt public int getColor(String name) {
        // The map value is unboxed, so a name never put into the map throws NullPointerException
        // instead of returning a default.
        return colors.get(name);
    }

    /**
     * Null or empty text maps to light gray; otherwise Color.parseColor decides, e.g. "#FF0000"
     * gives 0xFFFF0000, and unparseable text throws IllegalArgumentException. Only the map changes
     * here: preferences are not written and no notification is sent.
     */
    public void setColor(String name, String color) {
        int colorVal;
        if (TextUtils.isEmpty(color)) {
            colorVal = Color.LTGRAY;
        }
        else {
            colorVal = Color.parseColor(color);
        }
        colors.put(name, colorVal);
    }

    public void setColor(String name, int color) {
        colors.put(name, color);
    }

    /**
     * A blank hex falls back to that slot's resource default. When the new value equals the
     * current one nothing is stored or broadcast, so repeating a call with the same color stays
     * silent.
     */
    public void setColorByIndex(String hex, int index) {
        int colorInt;
        TrayAppPreferences preferences = AppDelegate.getInstance().getSharedPreferences();

        if (TextUtils.isEmpty(hex)) {
            if (index < 4) {
                colorInt = context.getResources().getColor(colorIds[index]);
            }
            else {
                colorInt = Color.LTGRAY;
            }
        }
        else {
            colorInt = Color.parseColor(hex);
        }

        int lastColor = getColor(colorNames[index]);
        if (lastColor != colorInt) {
            Log.d(TAG, "colormanager: " + this + "changed color index: " + colorNames[index]
                    + " from " + lastColor + " to " + hex);
            setColor(colorNames[index], colorInt);
            preferences.put(colorNames[index], colorInt);
            NotificationCenter.sendLocalNotification(context, "colors_updated");
        }
    }

    /**
     * Unlike setColorByIndex, this leaves the map untouched and only stores the color; writes at
     * indices 0 to 2 sit in preferences until a call with index 3 sends the notification that
     * makes updateColors reload all four slots.
     */
    public void changeColorByIndex(String hex, int index) {
        int colorInt;
        TrayAppPreferences preferences = AppDelegate.getInstance().getSharedPreferences();

        if (TextUtils.isEmpty(hex)) {
            if (index < 4) {
                colorInt = context.getResources().getColor(colorIds[index]);
            }
            else {
                colorInt = Color.LTGRAY;
            }
        }
        else {
            colorInt = Color.parseColor(hex);
        }

        Log.d(TAG, "changed color for index: " + colorNames[index] + " to " + hex);
        preferences.put(colorNames[index], colorInt);
        if (index == 3) {
            NotificationCenter.sendLocalNotification(AppDelegate.getInstance().getContext(), "colors_pre_updated");
        }
    }

    /**
     * Walks hexes in slot order up to the shorter of the two arrays, so a two-element array
     * touches only the primary and secondary tints; a single "colors_updated" goes out after the
     * loop if any slot changed.
     */
    public void setColors(String[] hexes) {
        boolean updated = false;
        int colorInt;
        TrayAppPreferences preferences = AppDelegate.getInstance().getSharedPreferences();

        for (int i = 0; i < colorNames.length && i < hexes.length; i++) {
            if (TextUtils.isEmpty(hexes[i])) {
                if (i < 4) {
                    colorInt = context.getResources().getColor(colorIds[i]);
                }
                else {
                    colorInt = Color.LTGRAY;
                }
            }
            else {
                colorInt = Color.parseColor(hexes[i]);
            }

            int lastColor = getColor(colorNames[i]);
            if (lastColor != colorInt) {
                Log.d(TAG, "colormanager: " + this + "changed color index: " + colorNames[i]
                        + " from " + lastColor + " to " + colorInt);
                setColor(colorNames[i], colorInt);
                preferences.put(colorNames[i], colorInt);
                updated = true;
            }
        }

        if (updated) {
            NotificationCenter.sendLocalNotification(context, "colors_updated");
        }
    }

    private void updateColors() {
        boolean updated = false;
        TrayAppPreferences preferences = AppDelegate.getInstance().getSharedPreferences();
        int defaultValue;

        // The fixed bound of four matches the length of both colorNames and colorIds.
        for (int i = 0; i < 4; i++) {
            defaultValue = preferences.getInt(colorNames[i], context.getResources().getColor(colorIds[i]));
            int lastColor = getColor(colorNames[i]);
            if (lastColor != defaultValue) {
                Log.d(TAG, "colormanager: " + this + "changed color index: " + colorNames[i]
                        + " from " + lastColor + " to " + defaultValue);
                setColor(colorNames[i], defaultValue);
                // Writing the value back also stores the resource default for a key that had none,
                // so later reads from preferences see the same color.
                preferences.put(colorNames[i], defaultValue);
                updated = true;
            }
        }

        if (updated) {
            NotificationCenter.sendLocalNotification(context, "colors_updated");
        }
    }

    public static @ColorInt int getPrimaryTintColor() {
        return get().getColor(PRIMARY_TINT_COLOR);
    }

    public static @ColorInt int getPrimaryFontColor() {
        return get().getColor(PRIMARY_FONT_COLOR);
    }

    public static @ColorInt int getSecondaryTintColor() {
        return get().getColor(SECONDARY_TINT_COLOR);
    }

    public static @ColorInt int getSecondaryFontColor() {
        return get().getColor(SECONDARY_FONT_COLOR);
    }

    /**
     * Values 0 to 3 follow the colorNames order; any other value, e.g. 7 or -1, falls back to the
     * primary tint.
     */
    public static @ColorInt int getColorFromCustomSelect(int select) {
          switch (select) {
              case 0: {
                  return getPrimaryTintColor();
              }
              case 1: {
                  return getSecondaryTintColor();
              }
              case 2: {
                  return getPrimaryFontColor();
              }
              case 3: {
                  return getSecondaryFontColor();
              }
              default: {
                  return getPrimaryTintColor();
              }
          }
    }

}
