/*
 * Contract for an activity that launches another for a result and hands that result to the
 * callback given with the launch.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity of the kit that can start another activity and hand its result to a one-shot
 * callback.
 */
public interface HelperActivity {
    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode, OnActivityResult onActivityResult);
}
