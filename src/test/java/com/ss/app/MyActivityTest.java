/*
 * Robolectric tests of MyActivity's result dispatch: a result goes once to the callback given with
 * its request, otherwise to onActivityResultEx, and isWaitingActivityForResult tells whether a
 * request is pending. Results are delivered through the shadow activity with no data.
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
public class MyActivityTest {

    /** A program's activity; logs what reaches onActivityResultEx. */
    public static class Host extends MyActivity {
        final List<String> log = new ArrayList<>();

        @Override
        protected boolean onActivityResultEx(int requestCode, int resultCode, Intent data) {
            // log.add returns true, so each result that reaches here is also reported as handled.
            return log.add("ex " + requestCode);
        }
    }

    private final ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    private final Host host = controller.get();
    private final Intent first = new Intent("1"), second = new Intent("2"), third = new Intent("3");

    private OnActivityResult logAs(String name) {
        // The entry pairs the name with the request code, so the final log shows which path each
        // result took.
        return (activity, requestCode, resultCode, data) -> host.log.add(name + " " + requestCode);
    }

    private void deliver(Intent request) {
        // -1 is Activity.RESULT_OK.
        shadowOf(host).receiveResult(request, -1, null);
    }

    @Test
    public void resultGoesToTheCallbackOnceElseToOnActivityResultEx() {
        // the callback may start the next request with a callback of its own
        host.startActivityForResult(first, 1, (activity, requestCode, resultCode, data) ->
                activity.startActivityForResult(second, 2, logAs("callback")));
        deliver(first);
        // Still waiting, because the callback for first started second with a callback of its own.
        assertTrue(host.isWaitingActivityForResult());
        deliver(second);
        assertFalse(host.isWaitingActivityForResult());
        host.startActivityForResult(third, 3);
        assertTrue(host.isWaitingActivityForResult());
        deliver(third);
        // a request code of 0 is not awaited
        host.startActivityForResult(first, 0);
        assertFalse(host.isWaitingActivityForResult());
        deliver(first);
        // Request 2 went to its callback, while 3, started without one, and the unawaited 0 both
        // reached onActivityResultEx.
        assertEquals(List.of("callback 2", "ex 3", "ex 0"), host.log);
    }

    @Test
    public void newIntentAbandonsThePendingRequest() {
        host.startActivityForResult(first, 3, logAs("callback"));
        // A new intent drops both the waiting state and the callback, so the later result for
        // first falls through to onActivityResultEx.
        controller.newIntent(new Intent());
        assertFalse(host.isWaitingActivityForResult());
        deliver(first);
        assertEquals(List.of("ex 3"), host.log);
    }
}
