/*
 * Drives ViewFlash over a 100 by 10 black view and samples the red channel of drawn pixels to
 * follow the flash as Robolectric's main-looper clock moves forward. Native graphics mode makes
 * drawing real, so pixels can be read back. initialize runs before startAnimation. Each sample
 * draws the view and then the flash onto a fresh bitmap, in either its plain sweep form or its
 * ripple form.
 */
package com.ss.effect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** Instrumented for System.currentTimeMillis to follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.ss.effect")
public class ViewFlashTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void advance(int ms) {
        // Moves the paused main looper's clock forward by ms and runs whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The red at x after the view and its flash are drawn: 0 for none, 128 for a full flash. */
    private static int flashAt(View v, boolean ripple, int x) {
        // The bitmap matches the view's 100 by 10 size; samples are taken at row 5, mid-height.
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        // ripple selects the child-drawing hook; otherwise the view's own after-draw hook paints
        // the flash.
        if (ripple)
            ViewFlash.afterDrawChild(v, canvas);
        else
            ViewFlash.afterDraw(v, canvas);
        return Color.red(bitmap.getPixel(x, 5));
    }

    @Test
    public void sweepCrossesTheViewAndRippleRisesThenFades() {
        View v = new View(activity);
        v.setBackgroundColor(Color.BLACK);
        activity.setContentView(v, new FrameLayout.LayoutParams(100, 10));
        ViewFlash.initialize(activity, 0, 4);
        // Over 1000 ms the sweep reaches x 25 by 250 ms but not x 75, which it reaches by 500 ms.
        // The ripple at x 75 reads 64 at 250 ms and 128 at 500 ms, and by 1100 ms x 25 is dark
        // again.
        ViewFlash.startAnimation(v, 0, 1000);
        advance(250);
        // The tolerances of 2 and 3 allow for rounding when the flash colour is blended over
        // black.
        assertEquals(128, flashAt(v, false, 25), 2);
        assertEquals(0, flashAt(v, false, 75));
        assertEquals(64, flashAt(v, true, 75), 3);
        advance(250);
        assertEquals(128, flashAt(v, false, 75), 2);
        assertEquals(128, flashAt(v, true, 75), 2);
        advance(600);
        assertEquals(0, flashAt(v, false, 25));
    }
}
