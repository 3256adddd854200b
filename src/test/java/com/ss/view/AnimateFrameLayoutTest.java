/*
 * Puts AnimateFrameLayout through its switch animations in a real activity, reading a child's
 * transformation at chosen times with the ViewTests helpers. setUp adds three plain children and
 * records every view passed to onGetOut, which the tests then compare with the frame that left.
 * reset before each switch makes the first child current again, so every animation type starts
 * from the same state. The camera shadow from ViewTests is installed for the whole class.
 */
package com.ss.view;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.ss.view.ViewTests.at;
import static com.ss.view.ViewTests.idle;
import static com.ss.view.ViewTests.layout;
import static com.ss.view.ViewTests.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * AnimateFrameLayout switches to its next frame with each animation type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ViewTests.ShadowCamera3d.class)
public class AnimateFrameLayoutTest {
    /**
     * The views handed to onGetOut, in order; cleared before each type is tried.
     */
    private final List<View> out = new ArrayList<>();
    private AnimateFrameLayout frames;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frames = new AnimateFrameLayout(activity) {
            @Override
            protected void onGetOut(View viewOut) {
                out.add(viewOut);
            }
        };
        for (int i = 0; i < 3; i++)
            frames.addView(new View(activity));
        activity.setContentView(frames);
        // Lets the queued setup work run before any test starts.
        idle(0);
    }

    /**
     * At rest means an identity matrix: 1 at indices 0, 4 and 8 on the diagonal and 0 elsewhere,
     * with full alpha. The 1e-4 allows for rounding.
     */
    private static boolean atRest(Transformation t) {
        float[] m = values(t);
        for (int i = 0; i < 9; i++)
            if (Math.abs(m[i] - (i % 4 == 0 ? 1 : 0)) > 1e-4f)
                return false;
        return t.getAlpha() == 1;
    }

    @Test
    public void switchToTheNextTurnsTheIncomingFrameIn() {
        View second = frames.getChildAt(1);
        frames.switchToTheNext(AnimateFrameLayout.ROTATE_TO_LEFT);
        // A turn about the Y axis seen through the camera gives perspective along X.
        assertNotEquals(0, values(at(second, 125))[Matrix.MPERSP_0], 1e-6f);
        // At 250 ms the turn has finished.
        assertTrue(atRest(at(second, 250)));
    }

    /** The corners of the arriving frame half-way: x, y of top-left, top-right, bottom-left, bottom-right. */
    private float[] halfWay(int type) {
        frames.reset();
        frames.switchToTheNext(type);
        // mapPoints works in place, so on return p holds the moved corners.
        float[] p = {0, 0, 300, 0, 0, 180, 300, 180};
        at(frames.getChildAt(1), frames.getDuration() / 2).getMatrix().mapPoints(p);
        return p;
    }

    /** On a frame that is not square the rotations turn about its middle: x = 150 and y = 90. */
    @Test
    public void rotationsTurnAboutTheMiddleOfTheFrame() {
        layout(frames, 300, 180);
        // A turn about the horizontal middle keeps each row's two corners mirrored about x = 150,
        // so their x values add up to 300.
        float[] up = halfWay(AnimateFrameLayout.ROTATE_UP);
        assertEquals(300, up[0] + up[2], 0.5f);
        assertEquals(300, up[4] + up[6], 0.5f);
        float[] left = halfWay(AnimateFrameLayout.ROTATE_TO_LEFT);
        // A turn to the left mirrors each column's top and bottom corners about y = 90, so their y
        // values add up to 180.
        assertEquals(180, left[1] + left[5], 0.5f);
        assertEquals(180, left[3] + left[7], 0.5f);
    }

    /** Each type brings the new frame to rest, then hands the old one to onGetOut once. */
    @Test
    public void everyTypeSwitchesToTheNextFrame() {
        for (int type = AnimateFrameLayout.RANDOM; type < AnimateFrameLayout.ANIMATION_TYPE_COUNT; type++) {
            frames.reset();
            out.clear();
            View first = frames.getChildAt(0), second = frames.getChildAt(1);
            frames.switchToTheNext(type);
            // At time 0 the incoming frame is already moved, so no type starts at rest.
            assertFalse("type " + type, atRest(at(second, 0)));
            // At the full duration it is back at identity.
            assertTrue("type " + type, atRest(at(second, frames.getDuration())));
            // After idling, the old frame has gone to onGetOut exactly once and been hidden.
            idle(500);
            assertEquals("type " + type, List.of(first), out);
            assertSame(second, frames.getCurrentView());
            assertEquals(View.INVISIBLE, first.getVisibility());
            assertEquals(View.VISIBLE, second.getVisibility());
        }
    }

    /** Without animation the old frame goes at once; after the last frame comes the first. */
    @Test
    public void withoutAnimationTheOldFrameGoesAtOnceAndTheFramesWrap() {
        View first = frames.getChildAt(0);
        // With NONE, onGetOut runs within the call, with no idling.
        frames.switchToTheNext(AnimateFrameLayout.NONE);
        assertEquals(List.of(first), out);
        frames.switchToTheNext(AnimateFrameLayout.NONE);
        // Two more switches pass the third frame and wrap to the first, which is visible again.
        frames.switchToTheNext(AnimateFrameLayout.NONE);
        assertSame(first, frames.getCurrentView());
        assertEquals(View.VISIBLE, first.getVisibility());
    }
}
