/*
 * Small helpers of the popup widget app: number text, and images loaded from a resource reference,
 * a content or file Uri, or a plain path. loadIcon picks the loader by the form of the string and
 * turns every failure into null.
 */
package com.ss.popupWidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.InputStream;

/**
 * Helpers of the app: numbers as text and the images it loads.
 */
class U {

    /**
     * Whole numbers lose the ".0", as in the kit's NumberPreference.
     */
    static String floatToString(float f) {
        return com.ss.utils.NumberPreference.floatToString(f);
    }

    /**
     * The image file at path, or null when it can't be read.
     */
    static Drawable loadDrawable(Context context, String path) {
        return Drawable.createFromPath(path);
    }

    /**
     * The image that the content resolver opens at uri.
     */
    static Drawable loadDrawable(Context context, Uri uri) throws Exception {
        // try-with-resources closes the stream after decoding; a Uri that cannot be opened throws,
        // which loadIcon catches.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Drawable.createFromStream(in, uri.toString());
        }
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * An icon given as "res://pkg:type/name" (see WidgetInfo.getDefaultIconPath), a Uri or a file
     * path; null for an empty string or one that can't be loaded.
     */
    static Drawable loadIcon(Context context, String icon) {
        if (TextUtils.isEmpty(icon)) return null;
        try {
            if (icon.startsWith("res://")) {
                final String name = icon.substring(6);
                final Resources res = context.getPackageManager()
                        .getResourcesForApplication(name.substring(0, name.indexOf(':')));
                return res.getDrawable(res.getIdentifier(name, null, null));
            } else if (icon.contains(":")) {
                return loadDrawable(context, Uri.parse(icon));
            }
            return loadDrawable(context, icon);
        } catch (Exception e) {
            return null;
        }
    }
}
