/*
 * Builds Tasker plug-in bundles with generateBundle from the application context and checks them
 * with isBundleValid. The first test reads both extras back from a bundle it has just made. The
 * second removes an extra or changes its type, and also tries another scheme and an empty URI,
 * expecting each bundle to be refused.
 */
package com.ss.popupWidget.taskerPlugin;

import static com.ss.popupWidget.taskerPlugin.PluginBundleManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Tasker plug-in bundle, made with the app's version code and checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBundleManagerTest {

    private static Bundle bundle(String uri) throws Exception {
        return generateBundle(RuntimeEnvironment.getApplication(), uri);
    }

    @Test
    public void makesAValidBundle() throws Exception {
        final Bundle bundle = bundle("popupWidget://3");
        assertTrue(isBundleValid(bundle));
        assertEquals(307, bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE));
        assertEquals("popupWidget://3", bundle.getString(BUNDLE_EXTRA_URI));
    }

    @Test
    public void refusesWhatItDidNotMake() throws Exception {
        assertFalse(isBundleValid(null));
        Bundle bundle = bundle("popupWidget://3");
        bundle.remove(BUNDLE_EXTRA_URI);
        assertFalse(isBundleValid(bundle));
        bundle = bundle("popupWidget://3");
        bundle.remove(BUNDLE_EXTRA_INT_VERSION_CODE);
        assertFalse(isBundleValid(bundle));
        bundle = bundle("popupWidget://3");
        // putString replaces the int under the same key, so the value is present but of the wrong
        // type.
        bundle.putString(BUNDLE_EXTRA_INT_VERSION_CODE, "307");
        assertFalse(isBundleValid(bundle));
        // Only a popupWidget URI is accepted; http is refused.
        assertFalse(isBundleValid(bundle("http://3")));
        assertFalse(isBundleValid(bundle("")));
    }
}
