/*
 * Robolectric tests of MyPreferenceActivity: a result whose request has a callback reaches that
 * callback and then onActivityResultEx as well, and destroy callbacks run once each in the order
 * of their first registration, even when one unregisters itself while running.
 */
package com.ss.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest {

    /** A program's preference activity; logs what reaches onActivityResultEx. */
    public static class Host extends MyPreferenceActivity {
        final List<String> log = new ArrayList<>();

        @Override
        protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
            return log.add("ex " + requestCode);
        }
    }

    private final ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    private final Host host = controller.get();

    @Test
    public void resultGoesToTheCallbackThenToOnActivityResultEx() {
        Intent first = new Intent("first"), second = new Intent("second");
        host.startActivityForResult(first, 4, (activity, requestCode, resultCode, data) -> host.log.add("callback"));
        shadowOf(host).receiveResult(first, -1, null);
        host.startActivityForResult(second, 5);
        shadowOf(host).receiveResult(second, -1, null);
        // Request 4 reached both the callback and onActivityResultEx; request 5, with no callback,
        // only the latter.
        assertEquals(List.of("callback", "ex 4", "ex 5"), host.log);
    }

    @Test
    public void onDestroyCallbacksRunOnceInOrder() {
        Runnable a = () -> host.log.add("a"), c = () -> host.log.add("c");
        // b unregisters itself as it runs
        Runnable b = new Runnable() {
            @Override
            public void run() {
                host.log.add("b");
                // Unregistering during the run must not skip or break the remaining callbacks; c
                // still runs after b.
                host.unregisterOnDestroyCallback(this);
            }
        };
        host.registerOnDestroyCallback(a);
        host.registerOnDestroyCallback(b);
        // Registering a again adds no second run; the log shows a once, in its first place.
        host.registerOnDestroyCallback(a);
        host.registerOnDestroyCallback(c);
        // Destroy is reached through pause and stop, as in a real lifecycle.
        controller.pause().stop().destroy();
        assertEquals(List.of("a", "b", "c"), host.log);
    }
}
