/*
 * Checks the two vertical drawers and LeftEdgeDrawer under Robolectric, moving the main looper's
 * clock with idle so that scroll animations run to their end. Each vertical drawer is built by
 * drawer() at a fixed 300 by 400 px, so its closed scroll is a whole height. Touches and drags go
 * through the ViewTests helpers. The LeftEdgeDrawer tests share the left and center fields, which
 * leftEdgeDrawer() sets, and the heard list, which the drawer's two callbacks append to as they
 * fire.
 */
package com.ss.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.ss.view.ViewTests.drag;
import static com.ss.view.ViewTests.idle;
import static com.ss.view.ViewTests.layout;
import static com.ss.view.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DrawerOnBottomLayout and DrawerOnTopLayout, 400 px high, open and close by call and by
 * drag; LeftEdgeDrawer by the touches handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    /**
     * Filled only by the LeftEdgeDrawer callbacks, so its order is the order of open and close
     * reports; JUnit makes a new instance, and so a new list, for each test.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set anew by each leftEdgeDrawer() call; the tests read their scrollX to see where the drawer
     * stands.
     */
    private View left, center;

    /**
     * Adds one plain child, then measures and lays the drawer out at exactly 300 by 400 px, so the
     * closed scrolls asserted below are its full height.
     */
    private static <T extends DrawerLayout> T drawer(T d) {
        d.addView(new View(d.getContext()));
        return layout(d, 300, 400);
    }

    /** The bottom drawer closes down to -400, the top one up to 400; from closed, the handle opens. */
    @Test
    public void drawersCloseAndOpenByCallAndByDrag() {
        DrawerLayout[] drawers = {drawer(new DrawerOnBottomLayout(RuntimeEnvironment.getApplication())),
                drawer(new DrawerOnTopLayout(RuntimeEnvironment.getApplication()))};
        // Bottom drawer closes by moving its content down the full 400 px (negative scroll), the
        // top one by moving it up.
        int[] closedY = {-400, 400};
        // Touch points on each drawer's handle, 5 px inside the edge the closed content sits
        // against.
        float[] handleY = {395, 5};
        for (int i = 0; i < 2; i++) {
            DrawerLayout d = drawers[i];
            d.close(true);
            idle(300);
            assertEquals(closedY[i], d.getScrollY());
            d.open(true);
            idle(300);
            assertEquals(0, d.getScrollY());
            // a child that asked for no intercept in one gesture does not hold the next
            touch(d, MotionEvent.ACTION_DOWN, 150, 200);
            d.requestDisallowInterceptTouchEvent(true);
            touch(d, MotionEvent.ACTION_UP, 150, 200);
            // A quarter height toward closing: for the bottom drawer 200 - (-400 / 4) gives a drag
            // from 200 down to 300, for the top one from 200 up to 100.
            drag(d, 150, 200, 150, 200 - closedY[i] / 4f);
            idle(300);
            assertEquals(closedY[i], d.getScrollY());
            // From closed, a quarter height the other way, starting on the handle: 395 up to 295
            // for the bottom drawer, 5 down to 105 for the top one.
            drag(d, 150, handleY[i], 150, handleY[i] + closedY[i] / 4f);
            idle(300);
            assertEquals(0, d.getScrollY());
        }
    }

    /**
     * A drag follows the finger between the ends and its last direction decides at once; closed,
     * the drawer refuses touches off its handle, and a tap on the handle opens it.
     */
    @Test
    public void aDragFollowsTheFingerAndItsDirectionDecides() {
        DrawerOnBottomLayout d = drawer(new DrawerOnBottomLayout(RuntimeEnvironment.getApplication()));
        touch(d, MotionEvent.ACTION_DOWN, 150, 100);
        touch(d, MotionEvent.ACTION_MOVE, 150, 150);
        // Down at 100 and move to 150: the finger went 50 px down, and the scroll follows it one
        // to one as -50.
        assertEquals(-50, d.getScrollY());
        touch(d, MotionEvent.ACTION_MOVE, 150, 900);
        // 900 would be -800, so the scroll is held at the closed end of -400.
        assertEquals(-400, d.getScrollY());
        touch(d, MotionEvent.ACTION_MOVE, 150, 90);
        // 90 would be +10, past open, so it stops at 0.
        assertEquals(0, d.getScrollY());
        touch(d, MotionEvent.ACTION_MOVE, 150, 110);
        touch(d, MotionEvent.ACTION_UP, 150, 110);
        // The last move went down by 20 px, toward closed, so at the up the status is closed even
        // though the content has moved only 10 px.
        assertEquals(DrawerLayout.STATUS_CLOSED, d.getStatus());
        idle(300);
        // y 200 is off the handle of the closed drawer, so dispatch reports the touch as not
        // handled.
        assertFalse(touch(d, MotionEvent.ACTION_DOWN, 150, 200));
        assertTrue(touch(d, MotionEvent.ACTION_DOWN, 150, 395));
        touch(d, MotionEvent.ACTION_UP, 150, 395);
        assertEquals(DrawerLayout.STATUS_OPEN, d.getStatus());
    }

    /** A 300 px left view over a 480 px centre view. */
    private LeftEdgeDrawer leftEdgeDrawer() {
        // Full activity so that the views get real layout; centre is added first and the 300 px
        // left view over it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(center = new View(activity), 480, 400);
        root.addView(left = new View(activity), 300, 400);
        activity.setContentView(root);
        idle(0);
        // The callbacks record each open and close in heard.
        return new LeftEdgeDrawer(activity, left, center, () -> heard.add("open"), () -> heard.add("closed"));
    }

    /**
     * A drag right opens, and each way of closing (animated, at once, a drag left) leaves the
     * drawer closed at the next touch.
     */
    @Test
    public void leftEdgeDrawerOpensByDragAndStaysClosedAfterAClose() {
        LeftEdgeDrawer drawer = leftEdgeDrawer();
        for (int way = 0; way < 3; way++) {
            // Starts 10 px from the left edge and drags 100 px to the right.
            drag(drawer::onTouchEvent, 10, 100, 110, 100);
            idle(500);
            // Open means the centre's content moved right by the left view's 300 px width and the
            // left view shows at scroll 0.
            assertEquals(-300, center.getScrollX());
            assertEquals(0, left.getScrollX());
            // way 0 closes animated, way 1 at once, way 2 by a 100 px drag to the left.
            if (way < 2)
                drawer.close(way == 0);
            else
                drag(drawer::onTouchEvent, 200, 100, 100, 100);
            idle(500);
            long now = SystemClock.uptimeMillis();
            // The first touch after a close must leave the centre where the close put it.
            drawer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            assertEquals("way " + way, 0, center.getScrollX());
            // Cancel ends that gesture, so the next round's drag starts with a fresh down.
            drawer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 100, 100, 0));
        }
        // Three rounds, each reporting one open and then one close, with no repeats.
        assertEquals(List.of("open", "closed", "open", "closed", "open", "closed"), heard);
    }

    /** Closed at once, the left view goes back off-screen, where the constructor put it. */
    @Test
    public void leftEdgeDrawerClosedAtOnceParksTheLeftView() {
        LeftEdgeDrawer drawer = leftEdgeDrawer();
        // The constructor already scrolled the left view's content out by its own 300 px width.
        assertEquals(300, left.getScrollX());
        drag(drawer::onTouchEvent, 10, 100, 110, 100);
        idle(500);
        drawer.close(false);
        assertEquals(300, left.getScrollX());
        assertEquals(0, center.getScrollX());
    }
}
