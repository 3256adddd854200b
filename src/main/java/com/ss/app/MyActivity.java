/*
 * Activity base that tracks outstanding result requests and can send one result to a one-shot
 * callback instead of the subclass. Each start-for-result override calls the framework first and
 * then onStartForResult, which drops any old callback and marks a wait for positive request codes.
 * onActivityResult clears the wait and passes the result to the stored callback, or else to
 * onActivityResultEx, falling back to the framework when that returns false. onNewIntent discards
 * both pieces of state.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public abstract class MyActivity extends Activity implements HelperActivity {
    private OnActivityResult onActivityResultCallback = null;
    private boolean waitingActivityForResult = false;

    /**
     * Request codes of zero or below leave the flag unset, so isWaitingActivityForResult reports
     * only launches with a positive code, or a pending callback.
     */
    private void onStartForResult(int requestCode) {
        onActivityResultCallback = null;
        
        if (requestCode > 0)
            waitingActivityForResult = true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public boolean isWaitingActivityForResult() {
        return onActivityResultCallback != null || waitingActivityForResult;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        waitingActivityForResult = false;

        if (onActivityResultCallback != null) {
            OnActivityResult callback = onActivityResultCallback;
            // Cleared before the call so the callback can start another request and register a new
            // callback without losing it here.
            onActivityResultCallback = null;
            callback.onActivityResult(this, requestCode, resultCode, data);
        } else if (!onActivityResultEx(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives results that no callback claimed; returning false hands them on to the framework.
     */
    protected abstract boolean onActivityResultEx(int requestCode, int resultCode, Intent data);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        waitingActivityForResult = false;
        onActivityResultCallback = null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        onStartForResult(requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        onStartForResult(requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, OnActivityResult onActivityResult) {
        startActivityForResult(intent, requestCode);
        // Assigned after the launch because onStartForResult, reached through the two-argument
        // overload, resets the callback to null.
        this.onActivityResultCallback = onActivityResult;
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        onStartForResult(requestCode);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        onStartForResult(requestCode);
    }
}
