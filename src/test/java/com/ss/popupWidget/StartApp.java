/*
 * Launches the app as a device would and records what it shows. One provider is installed with no
 * configure activity, and the launcher activity named in the manifest is built to the resumed
 * state. The test then goes through the Add flow, prints each row's title and draws the window's
 * decor view to a PNG. Native graphics mode gives the bitmap real pixels. Host is registered so
 * that clickAdd can choose the allocated id.
 */
package com.ss.popupWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (the README's start command): Robolectric, the app's host, creates MyApplication
 * and the manifest's launcher activity as Android does. The device's part is the stand-in of
 * StandIn: one installed widget provider ("Stand-in clock"), and the system widget picker, which
 * binds the id it is given to that provider. Prints the rows the main screen shows and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandIn.Host.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final Context context = StandIn.context();
        final AppWidgetProviderInfo provider = StandIn.installProvider(null);
        // The activity class comes from the package manager's launch intent, so the test follows
        // whichever activity the manifest marks as launcher.
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        final Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

        // Add: the picker stand-in binds the id and answers OK.
        final Intent pick = StandIn.clickAdd(activity, 1);
        // Bound before the result arrives, as the picker would have done, so the activity finds a
        // provider for id 1.
        StandIn.bind(1, provider);
        // The result carries the id in EXTRA_APPWIDGET_ID, as the picker's OK does.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // Runs the list update the result posted, so the new row is present before it is counted.
        ShadowLooper.idleMainLooper();

        final ListView list = activity.findViewById(R.id.list);
        System.out.println("Popup widgets shown: " + list.getChildCount());
        // getChildCount counts only laid-out rows, so a long list prints just the visible ones.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        final View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out, which setup() ensures.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist.
        final File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
