/*
 * Receives one activity result, along with the activity that delivered it, its request code and
 * its result code.
 */
package com.ss.app;

import android.content.Intent;

/**
 * One-shot callback for the result of an activity started through HelperActivity.
 */
public interface OnActivityResult {
    void onActivityResult(HelperActivity activity, int requestCode, int resultCode, Intent data);
}
