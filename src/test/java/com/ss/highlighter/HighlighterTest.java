/*
 * Drives Highlighter over a black 100 by 10 view and samples the red channel of drawn pixels as
 * the main-looper clock advances. It covers the start delay, the sweep and the pulse's rise and
 * fall. Native graphics mode makes drawing real so pixels can be read. initialize runs before
 * startAnimation, and every sample redraws the shared view and then the highlight onto a fresh
 * bitmap, with pulse choosing the form.
 */
package com.ss.highlighter;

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
@Config(instrumentedPackages = "com.ss.highlighter")
public class HighlighterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by highlightAt and the test, so each sample draws the same view that was animated.
     */
    private final View view = new View(activity);

    private static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The red at x after the black view and its highlight are drawn: 0 for none, 128 for full. */
    private int highlightAt(boolean pulse, int x) {
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // pulse is passed straight through and selects between the pulse and sweep forms of the
        // highlight.
        Highlighter.afterDraw(view, canvas, pulse);
        return Color.red(bitmap.getPixel(x, 5));
    }

    @Test
    public void sweepCrossesAndPulseFadesInThenOutAfterTheDelay() {
        view.setBackgroundColor(Color.BLACK);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 10));
        Highlighter.initialize(activity, 0, 2);
        // The test treats 200 as a delay before a 1000 ms run, so the times below count from 200
        // ms.
        Highlighter.startAnimation(view, 200, 1000);
        advance(100);
        // At 100 ms the delay has not passed, and even the pulse shows nothing at the left edge.
        assertEquals(0, highlightAt(true, 1));
        // 450 ms is 250 ms into the run: the sweep lights x 25 but not x 75, and the pulse stands
        // at half (64).
        advance(350);
        assertEquals(128, highlightAt(false, 25), 2);
        assertEquals(0, highlightAt(false, 75));
        assertEquals(64, highlightAt(true, 75), 3);
        // 700 ms is 500 ms in: x 75 is lit and the pulse is full.
        advance(250);
        assertEquals(128, highlightAt(false, 75), 2);
        assertEquals(128, highlightAt(true, 75), 2);
        // 950 ms is 750 ms in: the pulse has fallen back to half.
        advance(250);
        assertEquals(64, highlightAt(true, 75), 3);
        // 1300 ms is past 200 + 1000, so the sweep has left x 25.
        advance(350);
        assertEquals(0, highlightAt(false, 25));
    }
}
