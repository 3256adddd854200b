/*
 * Edits one popup widget's settings from an XML preference screen, then gives each integer
 * preference its bounds and step from the RANGES table. As a PreferencesHost it holds a listener
 * set through setNextOnActivityResultListener and passes it the next result that reaches
 * onActivityResultEx, once.
 */
package com.ss.popupWidget;

import android.content.Intent;
import android.os.Bundle;

import com.ss.app.MyPreferenceActivity;
import com.ss.utils.IntPreference;

/**
 * One popup widget's settings, edited in the default SharedPreferences that
 * WidgetInfo.putPreferences fills and WidgetInfo.loadPreferences reads back.
 */
public class SettingsActivity extends MyPreferenceActivity implements PreferencesHost {

    /**
     * Each row: key, minimum, maximum and the value of one step of its seek bar.
     */
    private static final Object[][] RANGES = {
            {"x", 0, 2000, 10}, {"y", 0, 2000, 10}, {"width", 0, 2000, 10}, {"height", 0, 2000, 10},
            {"l", 0, 200, 1}, {"t", 0, 200, 1}, {"r", 0, 200, 1}, {"b", 0, 200, 1},
            {"roundRadius", 0, 100, 1}, {"autoCloseDelay", 0, 10000, 100}, {"duration", 0, 2000, 50},
            {"offset", -500, 500, 10}, {"opacity", 0, 100, 1}, {"dimAmount", 0, 100, 1},
    };

    /**
     * At most one listener is pending; setting another before a result arrives replaces the first.
     */
    private OnActivityResultListener nextOnActivityResultListener;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Every key in RANGES must name an IntPreference in R.xml.settings, or the cast or the
        // setValues call fails during onCreate.
        for (Object[] range : RANGES) {
            ((IntPreference) findPreference((String) range[0]))
                    .setValues((int) range[1], (int) range[2], (int) range[3]);
        }
    }

    @Override
    public void setNextOnActivityResultListener(OnActivityResultListener listener) {
        nextOnActivityResultListener = listener;
    }

    @Override
    protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
        final OnActivityResultListener listener = nextOnActivityResultListener;
        // Cleared before the call, so the listener runs only once and may set a new listener while
        // it runs; the result is false when none is set or the listener returns false.
        nextOnActivityResultListener = null;
        return listener != null && listener.onActivityResult(requestCode, resultCode, data);
    }
}
