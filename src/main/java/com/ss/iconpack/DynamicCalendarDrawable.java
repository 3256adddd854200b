/*
 * Shows an icon pack's calendar icon for the current day of the month, fetched through IconPack
 * and passed through applyAdaptiveIcon. updateDrawable records the day it loaded, shouldUpdate
 * compares that day with today, and getNextUpdateDelay gives the wait until the next local
 * midnight, for the DynamicDrawable base to use.
 */
package com.ss.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.utils.DynamicDrawable;
import com.ss.utils.Trimmable;

import java.util.Calendar;

/**
 * The icon pack's calendar icon of a component for today's day of the month, reloaded when the
 * day changes.
 */
class DynamicCalendarDrawable extends DynamicDrawable {
    private final ComponentName name;
    private Drawable current;
    /**
     * Day of the month last loaded; it is 0 until updateDrawable succeeds, so shouldUpdate is true
     * at first because today is always 1 to 31.
     */
    private int day;

    DynamicCalendarDrawable(ComponentName name) {
        this.name = name;
    }

    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected Drawable getCurrentDrawable() {
        return current;
    }

    @Override
    protected String getPreloadedKey() {
        return "calendar:" + name.flattenToString();
    }

    @Override
    protected boolean updateDrawable(Context context) {
        final int today = today();
        final Drawable d = IconPack.getCalendarIcon(context, name, today);
        // On a null icon the previous drawable and day are kept, and false is reported.
        if (d == null) return false;
        current = applyAdaptiveIcon(context, d);
        day = today;
        return true;
    }

    @Override
    protected boolean shouldUpdate() {
        return day != today();
    }

    /**
     * The time until the next midnight.
     */
    @Override
    protected long getNextUpdateDelay() {
        final Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Adding a day before clearing the time fields targets the coming midnight, not the one
        // already past; e.g. at 23:59:30 the result is 30000 ms.
        return midnight.getTimeInMillis() - System.currentTimeMillis();
    }

    @Override
    protected void trimCurrentDrawable(Context context) {
        if (current instanceof Trimmable) ((Trimmable) current).trim(context);
    }
}
