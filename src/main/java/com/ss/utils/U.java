/*
 * Shared helpers for animation timing, window insets, colour darkness and a device-specific status
 * bar flag.
 */
package com.ss.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

/**
 * Helpers of the kit.
 */
public class U {

    /**
     * The duration times the animator duration scale of the system settings.
     */
    public static long scaleDuration(Context context, long duration) {
        // The scale defaults to 1 when the setting is absent, and a scale of 0 gives 0; e.g. 300
        // ms at 0.5 gives 150.
        return (long) (duration * Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f));
    }

    /**
     * The insets of the system bars over the activity's window; empty before the window has them.
     */
    public static void getInsets(Activity activity, Rect out) {
        // getRootWindowInsets exists from API 23; older versions and a window without insets yet
        // get an empty rect.
        WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? activity.getWindow().getDecorView().getRootWindowInsets() : null;
        if (insets == null)
            out.setEmpty();
        else
            out.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /**
     * 0 for white to 1 for black, by the colour's luminance.
     */
    public static float getDarkness(int color) {
        // Alpha is ignored; e.g. pure red gives 1 - 0.299 = 0.701, pure black 1 and pure white 0.
        return 1 - (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255;
    }

    /**
     * The systemUiVisibility flag for a translucent status bar that some devices of API 11 to 18
     * offer; 0 where there is none.
     */
    public static int resolveTransparentStatusBarFlag() {
        // Outside API 11 to 18 the answer is 0 without any reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return 0;
        try {
            // Looked up by reflection, so a device without the field gives 0 instead of failing.
            return View.class.getField("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND").getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
