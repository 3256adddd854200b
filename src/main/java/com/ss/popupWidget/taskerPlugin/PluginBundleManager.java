package com.ss.popupWidget.taskerPlugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Generate and verify the {@link Bundle bundles} that are exchanged between
 * the plug-in and the host.
 */
public final class PluginBundleManager
{

    /**
     * Type: int.<br>
     * Version code of plug-in, stored in the bundle together with the uri.
     */
    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.yourcompany.yourcondition.extra.INT_VERSION_CODE"; //$NON-NLS-1$

    /**
     * String containing the 'uri' for this plug-in.
     */
    public static final String BUNDLE_EXTRA_URI = "com.yourcompany.yourapp.extra.STRING_MESSAGE"; //$NON-NLS-1$

    /**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate {@code bundle}.
     *
     * @param bundle bundle to verify. May be null, which will always return
     *            false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isBundleValid(final Bundle bundle)
    {
        // A null bundle or one missing either key is rejected before any value is read.
        if (null == bundle)
        {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_URI))
        {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE))
        {
            return false;
        }

        /*
         * Make sure the version code is stored as an int.
         */
        if (bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0) != bundle.getInt(
                BUNDLE_EXTRA_INT_VERSION_CODE, 1))
        {
            // getInt falls back to its default when the value is absent or not an int, so the two
            // different defaults disagree only in that case.
            return false;
        }

        // might be empty
        String uri = bundle.getString(BUNDLE_EXTRA_URI);

        if (TextUtils.isEmpty(uri))
            return false;
        else if (!uri.startsWith("popupWidget://"))
            return false;

        return true;
    }

    /**
     * @param context Application context.
     * @param uri uri to store in the bundle.
     * @return A plug-in bundle.
     */
    public static Bundle generateBundle(final Context context,
            final String uri) throws PackageManager.NameNotFoundException
    {
        // The version code is this app's own, which isBundleValid requires as an int. The uri is
        // stored unchecked, so a null or non-popupWidget uri yields a bundle that isBundleValid
        // rejects.
        final Bundle result = new Bundle();

        result.putInt(
                BUNDLE_EXTRA_INT_VERSION_CODE,
                context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).versionCode);
        result.putString(BUNDLE_EXTRA_URI, uri);

        return result;
    }

    /**
     * Private constructor prevents instantiation
     *
     * @throws UnsupportedOperationException because this class cannot be
     *             instantiated.
     */
    private PluginBundleManager()
    {
        throw new UnsupportedOperationException(
                "This class is non-instantiable"); //$NON-NLS-1$
    }
}
