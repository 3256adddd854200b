/*
 * Checks three small utilities under Robolectric's native graphics. RepeatAnimator replays an
 * animation forwards and back, ViewShadowDrawable paints a blurred copy of a view's shape, and
 * WeakBag holds elements by identity through weak references. The shadow checks read real pixels
 * from a bitmap, so they depend on the native graphics mode.
 */
package com.ss.utils;

import static org.junit.Assert.*;

import android.graphics.*;
import android.view.View;
import android.view.animation.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** RepeatAnimator, ViewShadowDrawable and WeakBag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallHelpersTest {
    /**
     * Each test gets its own plain view, because JUnit makes a new instance per test.
     */
    private final View view = new View(RuntimeEnvironment.getApplication());

    @Test
    public void repeatAnimatorPlaysBackAndForthUntilStoppedThenEndsAtTheStart() {
        Animation fade = new AlphaAnimation(1, 0);
        Transformation t = new Transformation();
        RepeatAnimator animator = new RepeatAnimator(100);
        animator.startAnimation(view, fade);
        // the frames a view's drawing asks for, every 25 ms: passes start at 0, 125, 250, 375...
        for (int now = 0; now <= 475; now += 25) {
            // Asking for the transformation at a given time is what moves the animation forward,
            // as a draw of the view would.
            fade.getTransformation(now, t);
            // stopped in the third pass, which fades out, it fades in once more
            if (now == 250)
                animator.stopAnimation();
            // The animation ends only at 475, the end of the extra fade-in pass that starts at
            // 375.
            assertEquals(now == 475, fade.hasEnded());
        }
        // The last pass fades in, so alpha ends back at 1.
        assertEquals(1f, t.getAlpha(), 0);
    }

    /**
     * Draws into a fresh 40 by 40 bitmap on every call, so no earlier drawing is left in it.
     */
    private static int pixel(ViewShadowDrawable shadow, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadow.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void viewShadowIsTheBlurredShapeOfTheViewInItsColour() {
        view.setBackgroundColor(Color.BLACK);
        view.layout(0, 0, 20, 20);
        ViewShadowDrawable shadow = new ViewShadowDrawable(view, Color.RED, 4, 2, 3);
        Rect padding = new Rect();
        // The padding is the margin the drawable wants around the 20 by 20 view, and the bounds
        // below add it on every side.
        shadow.getPadding(padding);
        // behind the view at the padding, the shadow, offset by (2, 3), sits in the middle
        shadow.setBounds(0, 0, 20 + padding.left + padding.right, 20 + padding.top + padding.bottom);
        // (14, 14) lies well inside the shape, so it is solid red.
        assertEquals(Color.RED, pixel(shadow, 14, 14));
        // Near the left edge the blur gives only partial alpha.
        int edge = Color.alpha(pixel(shadow, 2, 14));
        assertTrue(edge > 0 && edge < 255);
        // Points the same distance in from the right and bottom edges give nearly the same alpha,
        // within 2.
        assertEquals(edge, Color.alpha(pixel(shadow, 25, 14)), 2);
        assertEquals(edge, Color.alpha(pixel(shadow, 14, 25)), 2);
        // alpha and a colour filter take effect at once
        shadow.setAlpha(0x40);
        assertEquals(0x40, Color.alpha(pixel(shadow, 14, 14)), 1);
        shadow.setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the shadow's alpha but takes blue's colour; forcing full alpha compares the
        // colour alone.
        assertEquals(Color.BLUE, pixel(shadow, 14, 14) | 0xFF000000);
    }

    @Test
    public void weakBagHoldsElementsWeaklyAndByIdentity() {
        WeakBag<Object> bag = new WeakBag<>();
        // b is a new String so that an equal but separate string can be looked up below.
        Object a = new Object(), b = new String("b");
        bag.add(a);
        bag.add(a);
        bag.add(b);
        // The same object added twice counts twice.
        assertEquals(3, bag.size());
        // Lookup is by identity, so an equal string is not found.
        assertFalse(bag.contains(new String("b")));
        assertTrue(bag.remove(a));
        // a was added twice, yet one remove leaves no copy of it.
        assertFalse(bag.contains(a));
        bag.add(new Object());
        // The new object has no other reference, so collection can clear it. gc is retried up to
        // 100 times until only b remains.
        for (int i = 0; i < 100 && bag.size() > 1; i++)
            System.gc();
        assertEquals(1, bag.size());
    }
}
