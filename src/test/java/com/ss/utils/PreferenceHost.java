/*
 * A Robolectric activity that hosts one preference at a time. start builds the activity and sets
 * it up, and show replaces the screen with one that holds only the given preference. row and click
 * then reach that preference's list row. Both show and click idle the main looper, so queued work
 * has run before the caller asserts.
 */
package com.ss.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.*;
import android.view.View;

import org.robolectric.Robolectric;

/** A program's preference screen, showing one preference. */
public class PreferenceHost extends PreferenceActivity {

    public static PreferenceHost start() {
        return Robolectric.buildActivity(PreferenceHost.class).setup().get();
    }

    public void show(Preference pref) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.addPreference(pref);
        setPreferenceScreen(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * show puts a single preference on the screen, so its row is child 0.
     */
    public View row() {
        return getListView().getChildAt(0);
    }

    /** Taps the preference as the user does. */
    public void click() {
        getListView().performItemClick(row(), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
