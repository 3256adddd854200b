/*
 * Lays out each content view at a fixed size, then either drives its animation with the ViewTests
 * at helper or draws it to a bitmap and samples pixels. For the animated views, the new content
 * appears only at the turning point, a null clears it, and a null set part-way still ends empty.
 * The drawn views are sampled at pixels chosen from known geometry, so changing a size or padding
 * here moves those points.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.ss.view.ViewTests.at;
import static com.ss.view.ViewTests.draw;
import static com.ss.view.ViewTests.layout;
import static com.ss.view.ViewTests.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * AnimateImageView and AnimateTextView swap content with their animation;
 * ArcProgressView, ColoredImageView, FloatingButton and MirrorView draw what they hold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentViewsTest {
    /**
     * The application context is enough, because the views are laid out directly without an
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Fades out, swaps the image when transparent, fades back in; no image does not come back. */
    @Test
    public void animateImageViewSwapsTheImageWhenFadedOut() {
        AnimateImageView view = layout(new AnimateImageView(context), 50, 50);
        Drawable red = new ColorDrawable(Color.RED), blue = new ColorDrawable(Color.BLUE);
        view.setImageDrawableWithAnimation(red);
        view.setImageDrawableWithAnimation(blue);
        // At 125 ms the fade-out is about half done.
        assertEquals(0.5f, at(view, 125).getAlpha(), 0.1f);
        // The old image stays until the view is fully transparent.
        assertSame(red, view.getDrawable());
        // Once the fade-out is over, blue has replaced red.
        at(view, 260);
        assertSame(blue, view.getDrawable());
        at(view, 300);
        // The fade-in ends fully opaque.
        assertEquals(1f, at(view, 550).getAlpha(), 0.01f);
        // A null image fades out with no fade-in after it, so no animation is left.
        view.setImageDrawableWithAnimation(null);
        at(view, 260);
        assertNull(view.getDrawable());
        assertNull(view.getAnimation());
        // cleared while the next image fades in
        view.setImageDrawableWithAnimation(red);
        view.setImageDrawableWithAnimation(blue);
        at(view, 300);
        // A null set while blue is fading in still ends with no image.
        view.setImageDrawableWithAnimation(null);
        at(view, 260);
        assertNull(view.getDrawable());
    }

    /** With left gravity the text slides out by its width and back with the new text. */
    @Test
    public void animateTextViewSwapsTheTextAtTheTurn() {
        AnimateTextView view = new AnimateTextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
        layout(view, 200, 50).setText("one");
        view.setTextWithAnimation("two");
        // Half-way, at 125 ms, the text has moved 100 of the view's 200 px to the left.
        assertEquals(-100, values(at(view, 125))[Matrix.MTRANS_X], 0.01f);
        assertEquals("one", view.getText().toString());
        at(view, 260);
        // The text changes at the turn, after the slide-out.
        assertEquals("two", view.getText().toString());
        // cleared while it slides back in
        view.setTextWithAnimation(null);
        at(view, 260);
        // A null gives empty text rather than leaving "two".
        assertEquals("", view.getText().toString());
    }

    /** The value's share of the circle, clockwise from twelve, in colour 1; the rest in colour 2. */
    @Test
    public void arcProgressViewDrawsItsValue() {
        ArcProgressView view = new ArcProgressView(context);
        view.setPadding(20, 20, 20, 20);
        layout(view, 240, 240);
        view.setColor(Color.RED, Color.BLUE);
        // 25 covers half past one but not nine o'clock; 80, below, covers nine as well.
        view.setValue(25);
        // On the circle of radius 100 about (120, 120): half past one and nine o'clock.
        Bitmap b = draw(view);
        assertEquals(Color.RED, b.getPixel(190, 49));
        // Blue and no red at nine o'clock: the rest of the ring is in the second colour.
        assertTrue(Color.red(b.getPixel(20, 120)) == 0 && Color.blue(b.getPixel(20, 120)) > 0);
        view.setValue(80);
        assertEquals(Color.RED, draw(view).getPixel(20, 120));
        view.setNull();
        // After setNull, no red is drawn where the arc was.
        assertEquals(0, Color.red(draw(view).getPixel(190, 49)));
    }

    /** Focused over pressed over normal; with excludeBackground the background keeps its colour. */
    @Test
    public void coloredImageViewTintsItsImageByState() {
        ColoredImageView view = new ColoredImageView(context);
        GradientDrawable image = new GradientDrawable();
        image.setColor(Color.WHITE);
        image.setSize(20, 20);
        view.setImageDrawable(image);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setBackgroundColor(Color.GRAY);
        view.setFocusableInTouchMode(true);
        layout(view, 60, 60);
        view.setColored(Color.GREEN);
        view.setPressedColor(Color.RED);
        view.setFocusedColor(Color.BLUE);
        // Before excludeBackground, the tint also covers the gray background at the corner (5, 5).
        assertEquals(Color.GREEN, draw(view).getPixel(5, 5));
        view.excludeBackground(true);
        // The 20 px image is centred, so (30, 30) lies on it and (5, 5) on background only.
        assertEquals(Color.GREEN, draw(view).getPixel(30, 30));
        assertEquals(Color.GRAY, draw(view).getPixel(5, 5));
        view.setPressed(true);
        assertEquals(Color.RED, draw(view).getPixel(30, 30));
        view.requestFocus();
        // Focus wins over pressed while both hold.
        assertEquals(Color.BLUE, draw(view).getPixel(30, 30));
    }

    /** The light oval times the colour of the XML attribute or setButtonColor; darker pressed. */
    @Test
    public void floatingButtonDrawsItsOvalInItsColour() {
        // The colour comes from the android:color attribute.
        FloatingButton button = layout(new FloatingButton(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.color, "#FF00FF00").build()), 40, 40);
        assertEquals(Color.GREEN, draw(button).getPixel(20, 20));
        // The corner (1, 1) lies outside the oval and stays transparent.
        assertEquals(0, draw(button).getPixel(1, 1));
        button.setButtonColor(Color.BLUE);
        button.setPressed(true);
        // Pressed, the blue button is drawn darker than full blue.
        assertEquals(0xFF0000B0, draw(button).getPixel(20, 20));
    }

    /** A half-size copy of a red and green view, showing what the source's scroll shows. */
    @Test
    public void mirrorViewDrawsAScaledCopy() {
        LinearLayout source = new LinearLayout(context);
        for (int color : new int[]{Color.RED, Color.GREEN}) {
            View half = new View(context);
            half.setBackgroundColor(color);
            // Two 100 px squares side by side make a 200 by 100 source.
            source.addView(half, 100, 100);
        }
        // The mirror is half the source's width and height.
        MirrorView mirror = layout(new MirrorView(context), 100, 50);
        mirror.setView(layout(source, 200, 100));
        Bitmap b = draw(mirror);
        // Each 100 px half of the source maps to 50 px of the mirror, so x = 25 is red and x = 75
        // is green.
        assertEquals(Color.RED, b.getPixel(25, 25));
        assertEquals(Color.GREEN, b.getPixel(75, 25));
        source.scrollTo(100, 0);
        // Scrolling the source 100 px to the right brings green into the mirror's left half.
        assertEquals(Color.GREEN, draw(mirror).getPixel(25, 25));
    }
}
