/*
 * PreferenceActivity base offering a one-shot result callback and a list of actions to run when
 * the activity is destroyed. Starting a request clears any earlier callback before launching, and
 * the three-argument overload stores the new one afterwards. Here a result taken by the callback
 * still reaches onActivityResultEx, and then the framework when that returns false.
 */
package com.ss.app;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;

import java.util.LinkedList;

public abstract class MyPreferenceActivity extends PreferenceActivity implements HelperActivity {
    private OnActivityResult onActivityResultCallback = null;
    private LinkedList<Runnable> listOnDestroy = new LinkedList<>();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (onActivityResultCallback != null) {
            OnActivityResult callback = onActivityResultCallback;
            // Nulled before the call so the callback may register a replacement for a further
            // request.
            onActivityResultCallback = null;
            callback.onActivityResult(this, requestCode, resultCode, data);
        }

        if (!onActivityResultEx(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract boolean onActivityResultEx(int requestCode, int resultCode, Intent data);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Callbacks run after super.onDestroy, in registration order, and the list is then
        // emptied. A copy is walked, so a callback may register or unregister one.
        for (Runnable run : new LinkedList<>(listOnDestroy))
            run.run();
        listOnDestroy.clear();
    }

    public void registerOnDestroyCallback(Runnable onDestroy) {
        // Duplicates are found with equals through contains, so registering the same Runnable
        // twice runs it once.
        if (!listOnDestroy.contains(onDestroy))
            listOnDestroy.add(onDestroy);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        onActivityResultCallback = null;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, OnActivityResult onActivityResult) {
        startActivityForResult(intent, requestCode);
        this.onActivityResultCallback = onActivityResult;
    }

    public void unregisterOnDestroyCallback(Runnable onDestroy) {
        // Removes the first matching entry; an unknown Runnable is ignored.
        listOnDestroy.remove(onDestroy);
    }
}
