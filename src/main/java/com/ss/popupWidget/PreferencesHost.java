/*
 * Lets a host accept a listener that receives activity results as request code, result code and
 * data.
 */
package com.ss.popupWidget;

import android.content.Intent;

public interface PreferencesHost {
    public static interface OnActivityResultListener {
        public boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void setNextOnActivityResultListener(OnActivityResultListener listener);
}
