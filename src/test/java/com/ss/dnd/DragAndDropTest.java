/*
 * Checks how DefaultDropTargetSelector picks among registered DnDClient targets by screen point,
 * and that StandardDraggable centres its drag image and drops it on release. The first test lays
 * two overlapping Target views into a FrameLayout and registers them in order. It then probes
 * screen points built from the root's on-screen origin, changing mask, visibility and registration
 * between probes, and finally matches a client that is not a View. The second test calls the
 * draggable's methods directly, with no views involved.
 */
package com.ss.dnd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** DefaultDropTargetSelector and StandardDraggable. */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropTest {

    /** A program's drop target view. */
    static class Target extends View implements DnDClient {
        /**
         * Returned by maskBehind; the test turns it on once both targets are registered.
         */
        boolean mask;

        Target(Context context) {
            super(context);
        }

        @Override
        public boolean maskBehind() {
            return mask;
        }
    }

    @Test
    public void newestTargetUnderThePointWins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Target bounds come from layout and are relative to the root, so probes add the root's
        // screen position to reach the selector's screen coordinates.
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        DefaultDropTargetSelector selector = new DefaultDropTargetSelector();
        Target old = new Target(activity), newer = new Target(activity);
        old.layout(0, 0, 100, 100);
        // newer covers x 50 to 150 and overlaps old from 50 to 100; it is put second, so it is the
        // newer registration.
        newer.layout(50, 0, 150, 100);
        for (Target t : new Target[] {old, newer}) {
            root.addView(t);
            selector.put(t);
        }
        // y is 50 below the root's top, mid-height of both 100 px tall targets.
        int x = origin[0], y = origin[1] + 50;
        // x + 60 lies in both targets, and the later-registered one is expected.
        assertSame(newer, selector.selectDropTarget(x + 60, y));
        assertSame(old, selector.selectDropTarget(x + 20, y));
        // right and bottom edges are inside
        assertSame(newer, selector.selectDropTarget(x + 150, y + 50));
        // 151 is one past newer's right edge at 150, and old ends at 100, so no target contains
        // the point.
        assertNull(selector.selectDropTarget(x + 151, y));
        newer.mask = true;
        // x + 20 lies only in old, outside newer's 50 to 150, yet null is expected: a masking
        // newer target hides the older one even where the point misses it.
        assertNull(selector.selectDropTarget(x + 20, y));
        newer.setVisibility(View.INVISIBLE);
        // An invisible target is skipped, its mask with it, so old is found again where both
        // overlap.
        assertSame(old, selector.selectDropTarget(x + 60, y));
        selector.remove(old);
        // With old removed and newer still invisible, nothing is left to match x + 20.
        assertNull(selector.selectDropTarget(x + 20, y));
        // A client that is not a View has no bounds; the test expects it to be chosen even at (-1,
        // -1), off the screen.
        DnDClient anywhere = () -> false;
        selector.put(anywhere);
        assertSame(anywhere, selector.selectDropTarget(-1, -1));
    }

    @Test
    public void draggedImageIsCenteredOnThePointerUntilReleased() {
        ShapeDrawable image = new ShapeDrawable();
        // With a 64 by 48 image the expected offsets are half of each size, 32 and 24; the null
        // view and the (5, 5) point do not change them.
        image.setIntrinsicWidth(64);
        image.setIntrinsicHeight(48);
        StandardDraggable draggable = new StandardDraggable();
        draggable.setDragImage(image);
        assertEquals(32, draggable.getDragImageOffsetX(null, 5, 5));
        assertEquals(24, draggable.getDragImageOffsetY(null, 5, 5));
        // After release the image is gone and the offset falls back to 0.
        draggable.onRelease();
        assertNull(draggable.getDragImage(null, 5, 5));
        assertEquals(0, draggable.getDragImageOffsetX(null, 5, 5));
    }
}
