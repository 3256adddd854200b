/*
 * Supplies named folders inside the app's private files directory, creating them on request and
 * returning the File either way.
 */
package com.ss.popupWidget;

import android.content.Context;

import java.io.File;

/**
 * The app's folders.
 */
class C {

    /**
     * The app's private folder of that name, created if missing.
     */
    static File getSafeDir(Context context, String name) {
        final File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
