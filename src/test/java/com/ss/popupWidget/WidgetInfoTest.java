/*
 * Checks WidgetInfo against JSON, the widget manager and drawables. Each test parses a JSONObject
 * with the manager from StandIn, then serialises it back, reads its fields, or asks for a title or
 * icon. The title tests use a provider installed and bound through StandIn. Backgrounds go through
 * apply, which sets a string on a View and returns the drawable. Image cases compare the top-left
 * pixel, and resource cases compare constant states, so two separate loads of one resource count
 * as equal. Native graphics mode gives decoded PNGs real pixels.
 */
package com.ss.popupWidget;

import static com.ss.popupWidget.StandIn.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * One popup widget's settings: the kept JSON, the title and icon fallbacks, and the backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetInfoTest {

    // Every key, none at its default, comes back as it was kept. The id is not bound, so
    // the stored package and class names stay; ver 307 keeps x = -1.
    @Test
    public void jsonRoundTrip() throws Exception {
        // The comparison is on the whole string, so this text also fixes the key order
        // toJSONObject writes; "\\/" is how org.json escapes a slash.
        final String kept = "{\"ver\":307,\"pid\":5,\"id\":9,\"icon\":\"\\/a.png\",\"title\":\"T\","
                + "\"fitInScreen\":false,\"customPos\":true,\"x\":-1,\"y\":20,\"width\":300,\"height\":200,"
                + "\"startX\":1,\"startY\":2,\"startW\":3,\"startH\":4,\"background\":\"80ff0000\","
                + "\"customMargins\":true,\"l\":1,\"t\":2,\"r\":3,\"b\":4,\"roundRadius\":8,\"autoClose\":false,"
                + "\"autoCloseDelay\":900,\"resetAutoCloseDelay\":true,\"closeByTouch\":false,\"closeBySwipe\":false,"
                + "\"swipeLeft\":false,\"swipeUp\":false,\"swipeRight\":false,\"swipeDown\":false,\"animation\":5,"
                + "\"position\":9,\"duration\":250,\"offset\":-30,\"effect\":2,\"reflection\":false,\"opacity\":60,"
                + "\"dim\":true,\"dimAmount\":70,\"pname\":\"com.gone\",\"cname\":\"com.gone.W\"}";
        // Parsing and writing back must be lossless for every key shown.
        assertEquals(kept, new WidgetInfo(new JSONObject(kept), widgetManager()).toJSONObject().toString());
    }

    // The older forms: popupTo for animation and position, color for background, and
    // before ver 307, -1 for an unset coordinate. Newer keys win over popupTo.
    @Test
    public void readsOlderForms() throws Exception {
        // popupTo 7 yields both the animation and the position. The colour -16777216 is 0xff000000
        // and comes back as the hex text "ff000000". With no ver, x and y of -1 become
        // Integer.MIN_VALUE.
        final WidgetInfo old = new WidgetInfo(
                new JSONObject("{\"id\":1,\"popupTo\":7,\"color\":-16777216,\"x\":-1,\"y\":-1}"), widgetManager());
        assertEquals(WidgetInfo.ANIMATION_SLIDE_FROM_BOTTOM, old.animation);
        assertEquals(WidgetInfo.POSITION_SCREEN_CENTER, old.position);
        assertEquals("ff000000", old.background);
        assertEquals(Integer.MIN_VALUE, old.x);
        assertEquals(Integer.MIN_VALUE, old.y);
        final WidgetInfo mixed = new WidgetInfo(
                new JSONObject("{\"id\":1,\"ver\":306,\"popupTo\":2,\"animation\":5}"), widgetManager());
        assertEquals(WidgetInfo.ANIMATION_FADE, mixed.animation);
        assertEquals(WidgetInfo.POSITION_LEFT, mixed.position);
    }

    // Title and icon fallbacks (the stored package name and the question mark are in
    // MainActivityTest), with a "res://" icon as getDefaultIconPath writes it.
    @Test
    public void titleAndIconFallbacks() throws Exception {
        // Id 3 is bound so that getTitle and getIconDrawable can reach the provider's label and
        // icon.
        bind(3, installProvider(null));
        final WidgetInfo info = new WidgetInfo(new JSONObject("{\"id\":3,\"title\":\"Mine\"}"), widgetManager());
        assertEquals("Mine", info.getTitle(context()));
        // An empty title falls back to the bound provider's label.
        info.title = "";
        assertEquals("Stand-in clock", info.getTitle(context()));
        info.icon = "res://" + context().getResources().getResourceName(R.drawable.xp);
        assertEquals(context().getDrawable(R.drawable.xp).getConstantState(),
                info.getIconDrawable(context()).getConstantState());
        // An empty icon falls back to the provider's icon, which installProvider sets to win7.
        info.icon = "";
        assertEquals(context().getDrawable(R.drawable.win7).getConstantState(),
                info.getIconDrawable(context()).getConstantState());
        // Id 4 is never bound, so there is neither title nor provider and the text is "Unknown".
        assertEquals("Unknown", new WidgetInfo(new JSONObject("{\"id\":4}"), widgetManager()).getTitle(context()));
    }

    private static Drawable apply(View view, String background) {
        WidgetInfo.applyBackgroundTo(context(), view, background);
        return view.getBackground();
    }

    private static int pixel(Drawable drawable) {
        // Throws ClassCastException unless the background is a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    // The popup's backgrounds, with U and C: image file, image in the images folder,
    // Uri, skin, resource, hex colour; an unknown skin leaves the background.
    @Test
    public void applyBackgroundTo() throws Exception {
        // The file is written into the images folder, so "i:blue.png" can find it by name.
        final File png = new File(C.getSafeDir(context(), "images"), "blue.png");
        final Bitmap blue = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final View view = new View(context());
        assertEquals(Color.BLUE, pixel(apply(view, "image:" + png.getPath())));
        // Clears the background so the next check can pass only if the new string set one.
        view.setBackground(null);
        assertEquals(Color.BLUE, pixel(apply(view, "i:blue.png")));
        view.setBackground(null);
        assertEquals(Color.BLUE, pixel(apply(view, "file://" + png.getPath())));
        // A skin name is resolved to a drawable resource.
        assertEquals(context().getDrawable(R.drawable.xp).getConstantState(),
                apply(view, "com.ss.popupWidget.skin.xp").getConstantState());
        assertEquals(context().getDrawable(R.drawable.macos).getConstantState(),
                apply(view, "internal." + R.drawable.macos).getConstantState());
        assertEquals(0x80ff0000, ((ColorDrawable) apply(view, "80ff0000")).getColor());
        // vista is not a known skin, so the colour set just before remains.
        assertEquals(0x80ff0000, ((ColorDrawable) apply(view, "com.ss.popupWidget.skin.vista")).getColor());
    }
}
