/*
 * Tests IconPack's static lookups against a pack whose appfilter.xml is added to the app's assets
 * before each test. loadIconPack selects a pack, getIcon and getCalendarIcon are then asked about
 * components in package a.b, and results are checked by drawing each drawable and comparing pixel
 * colours channel by channel. The tests cover mapped icons, composed icons for unmapped
 * components, the per-day calendar icon, and the fallback to the default icon when no usable pack
 * is loaded.
 */
package com.ss.iconpack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.graphics.drawable.*;
import android.widget.ImageView;

import java.io.*;
import java.util.Calendar;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The app's own package stands in for the pack, with the pack's appfilter added to its assets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPackTest {
    /**
     * Expected pixel colours at (10, 10) of the drawables the pack maps to, compared by
     * assertPixel.
     */
    private static final int XP = 0xFF245EDC, WIN7 = 0xFF2E8B57, MACOS = 0xFF8E44AD;
    private final Context context = RuntimeEnvironment.getApplication();
    private final String pack = context.getPackageName();
    /**
     * A 1 by 1 red bitmap passed as the default icon; when no pack applies, getIcon is expected to
     * return this same object.
     */
    private final Drawable red = new BitmapDrawable(context.getResources(),
            Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));

    private Drawable iconOf(String activity) {
        // The components are a.b.Mapped, a.b.Other and a.b.Calendar, matching entries in the test
        // appfilter.xml.
        return IconPack.getIcon(context, red, new ComponentName("a.b", "a.b." + activity));
    }

    /** Asserts the colour at (x, y) of the drawable, give or take 3. */
    private static void assertPixel(int expected, Drawable d, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Bounds use the intrinsic size, but at least 1, so a drawable reporting 0 or -1 still
        // gets drawn; pixels outside it stay transparent in the 100 by 100 bitmap.
        d.setBounds(0, 0, Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()));
        d.draw(new Canvas(bitmap));
        int actual = bitmap.getPixel(x, y);
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha in turn; each must be within 3,
        // and a failure prints the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
    }

    @Before
    public void addAppfilterToAssets() throws Exception {
        // Called with null first, so a pack loaded by an earlier test does not carry into this
        // one.
        IconPack.loadIconPack(context, null);
        // The zip's single entry sits under assets/, the layout addAssetPath reads, so
        // appfilter.xml becomes visible through context.getAssets().
        File apk = new File(context.getCacheDir(), "appfilter.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
             InputStream in = getClass().getResourceAsStream("appfilter.xml")) {
            zip.putNextEntry(new ZipEntry("assets/appfilter.xml"));
            in.transferTo(zip);
        }
        context.getAssets().addAssetPath(apk.getPath());
    }

    @Test
    public void packMapsIconsAndComposesTheOthers() {
        // The app's own package counts as a pack only because the appfilter asset was added in
        // setup.
        assertTrue(IconPack.isIconPack(context, pack));
        assertTrue(IconPack.loadIconPack(context, pack));
        assertPixel(XP, iconOf("Mapped"), 10, 10);
        // as wide as the 64 px mask: back win98, the icon at half size half masked, half white upon
        Drawable composed = iconOf("Other");
        assertEquals(64, composed.getIntrinsicWidth());
        assertPixel(0xFFDFDFDF, composed, 2, 2);
        // The centre pixel of the 64 px composed icon (32, 32) is sampled alongside the corner,
        // since the icon is scaled and masked there.
        assertPixel(0xFFEFAFAF, composed, 32, 32);
    }

    @Test
    public void calendarIconIsTheDaysOrElseTheMappedOne() throws Exception {
        IconPack.loadIconPack(context, pack);
        ComponentName name = new ComponentName("a.b", "a.b.Calendar");
        // the pack has win7 for the 7th, and maps the component to macos
        assertPixel(WIN7, IconPack.getCalendarIcon(context, name, 7), 10, 10);
        assertPixel(MACOS, IconPack.getCalendarIcon(context, name, 8), 10, 10);

        Drawable calendar = iconOf("Calendar");
        assertTrue(calendar instanceof DynamicCalendarDrawable);
        ImageView view = new ImageView(context);
        view.setImageDrawable(calendar);
        // Drawn once on an empty canvas; the loop then waits up to 1000 times 5 ms, about 5 s, for
        // the intrinsic width to stop being negative before pixels are read.
        calendar.draw(new Canvas());
        for (int i = 0; i < 1000 && calendar.getIntrinsicWidth() < 0; i++)
            Thread.sleep(5);
        // The expected colour follows the real date the test runs on: WIN7 on the 7th, MACOS on
        // any other day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertPixel(today == 7 ? WIN7 : MACOS, calendar, 10, 10);
    }

    @Test
    public void withoutAPackIconsAreTheDefaultOnes() {
        // An empty package name is accepted, and with it getIcon hands back the default drawable
        // unchanged.
        assertTrue(IconPack.loadIconPack(context, ""));
        assertSame(red, iconOf("Mapped"));

        // A package that is not installed is refused.
        assertFalse(IconPack.loadIconPack(context, "not.installed"));
        // installed, but without an appfilter
        PackageInfo info = new PackageInfo();
        info.packageName = "no.pack";
        // Installed through the shadow package manager but with no appfilter, so loading fails and
        // icons stay the default.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertFalse(IconPack.loadIconPack(context, "no.pack"));
        assertSame(red, iconOf("Mapped"));
    }
}
