/*
 * Runs MainActivity with StandIn.Host as a shadow, using the statically imported helpers to bind
 * widget ids to providers, write and read the saved JSON list, start the screen, press Add and
 * choose from a row's long-press menu. Each test sets up bound ids and a saved list, then drives
 * the screen through clicks and receiveResult calls that play back the results of started
 * activities. After idling the main looper so posted work finishes, it checks the rows shown, the
 * host's listening state, start count and freed ids, and the saved file.
 */
package com.ss.popupWidget;

import static com.ss.popupWidget.StandIn.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen driven like a user: the saved rows, Add, a tap on a row, and the long-press
 * menu's Settings and Delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.Host.class)
public class MainActivityTest {

    /**
     * row is a child index of the list, so it counts visible rows.
     */
    private static Drawable icon(Activity activity, int row) {
        return ((ImageView) list(activity).getChildAt(row).findViewById(android.R.id.icon)).getDrawable();
    }

    // Saved widgets are listed, with an entry whose widget is no longer bound (error path); the
    // host listens once, while a main screen is shown.
    @Test
    public void showsSavedWidgetsAndListensWhileShown() throws Exception {
        // Only id 3 is bound; id 4 is saved but not bound.
        bind(3, installProvider(null));
        save("[{\"id\":3},{\"id\":4,\"pname\":\"com.gone.clock\",\"cname\":\"Clock\"}]");
        final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The bound row shows the provider's label.
        assertEquals("Stand-in clock", title(first.get(), 0));
        // getDrawable returns a new object per call, so the resource is compared by constant
        // state.
        assertEquals(context().getDrawable(R.drawable.win7).getConstantState(),
                icon(first.get(), 0).getConstantState());
        // For the unbound entry, the row falls back to its saved package name and a question icon
        // tinted with colorAccent in SRC_ATOP mode.
        assertEquals("com.gone.clock", title(first.get(), 1));
        final Drawable question = icon(first.get(), 1);
        assertEquals(context().getDrawable(R.drawable.ic_question).getConstantState(), question.getConstantState());
        assertEquals(new PorterDuffColorFilter(context().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP),
                question.getColorFilter());
        assertTrue(host().isListening());

        // The second screen starts before the first stops. The host keeps listening while either
        // is started and stops only when both have stopped; a start count of 1 shows the second
        // screen did not start it again.
        final ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        first.stop();
        assertTrue(host().isListening());
        second.stop();
        assertFalse(host().isListening());
        assertEquals(1, host().starts);
    }

    // Adding a widget: the id comes from the host, the picker binds it, the configure activity
    // accepts; the new row is kept with the defaults of resetPreferences.
    @Test
    public void addPicksConfiguresAndKeeps() throws Exception {
        // A provider with a configure activity, so adding goes through configuring.
        final ComponentName configure = new ComponentName(context(), "StandInClockConfigure");
        final AppWidgetProviderInfo provider = installProvider(configure);
        final MainActivity activity = start();
        // The host hands out id 7, and the pick intent carries it.
        final Intent pick = clickAdd(activity, 7);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        assertEquals(7, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Bound before the pick result arrives, as the widget picker would have done.
        bind(7, provider);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        // After a successful pick, the configure activity is started for result with the same id.
        final Intent configuring = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(configure, configuring.getComponent());
        assertEquals(7, configuring.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        shadowOf(activity).receiveResult(configuring, Activity.RESULT_OK, null);
        // Lets the saving and list refresh that follow the configure result finish before checks.
        ShadowLooper.idleMainLooper();

        assertEquals("Stand-in clock", title(activity, 0));
        final JSONObject kept = saved().getJSONObject(0);
        assertEquals(7, kept.getInt("id"));
        // ver, width and the swipe flags are the defaults the new row is saved with.
        assertEquals(307, kept.getInt("ver"));
        assertEquals(-2, kept.getInt("width"));
        assertTrue(kept.getBoolean("swipeLeft") && kept.getBoolean("swipeDown"));
    }

    // Error paths of adding a widget: a cancelled pick, or a cancelled configure activity, frees the id.
    @Test
    public void cancelledPickOrConfigureFreesTheId() throws Exception {
        final AppWidgetProviderInfo provider = installProvider(new ComponentName(context(), "StandInClockConfigure"));
        final MainActivity activity = start();
        // Id 8's pick is cancelled.
        shadowOf(activity).receiveResult(clickAdd(activity, 8), Activity.RESULT_CANCELED, null);
        final Intent pick = clickAdd(activity, 9);
        bind(9, provider);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        // Id 9 is picked but its configure activity is cancelled.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Both ids are freed, in the order the cancellations came, and no row is added.
        assertEquals(asList(8, 9), host().freed);
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    // A tap pops the widget up, and createView gives a MyAppWidgetHostView.
    @Test
    public void tapPopsUpTheWidget() throws Exception {
        bind(3, installProvider(null));
        // The saved background is a hex colour string, and width and height give the popup's size.
        save("[{\"id\":3,\"background\":\"ff00ff00\",\"roundRadius\":12,\"width\":200,\"height\":100}]");
        final MainActivity activity = start();
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The widget view is the first child of the dialog's content frame.
        final MyAppWidgetHostView view = (MyAppWidgetHostView)
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, view.getAppWidgetId());
        // "ff00ff00" is read as the ARGB colour 0xff00ff00.
        assertEquals(0xff00ff00, ((ColorDrawable) view.getBackground()).getColor());
        // A nonzero roundRadius, here 12, puts the view on a hardware layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        assertEquals(200, view.getLayoutParams().width);
    }

    // The settings screen shows the entry, a changed title reaches the row and the file.
    @Test
    public void settingsChangeReachesRowAndFile() throws Exception {
        bind(3, installProvider(null));
        save("[{\"id\":3,\"title\":\"Clock\",\"roundRadius\":7}]");
        final MainActivity activity = start();
        // Row 0, menu item 0 (Settings); the entry travels to SettingsActivity in the intent
        // started for result.
        menu(activity, 0, 0);
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        final EditTextPreference title = (EditTextPreference) settings.findPreference("title");
        assertEquals("Clock", title.getText());
        // Position 0 is expected to be the title preference; its click opens the edit dialog used
        // below.
        settings.getListView().performItemClick(null, 0, 0);
        title.getEditText().setText("Renamed");
        ((AlertDialog) title.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.finish();
        // The result comes back as RESULT_CANCELED, yet the rename must still reach the row and
        // the file.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        assertEquals("Renamed", title(activity, 0));
        assertEquals("Renamed", saved().getJSONObject(0).getString("title"));
        // Fields the settings screen did not touch, such as roundRadius, stay as saved.
        assertEquals(7, saved().getJSONObject(0).getInt("roundRadius"));
    }

    // Delete: the row's "i:" image goes, its id is freed, the row is gone from the screen and file.
    @Test
    public void deleteRemovesImageIdAndRow() throws Exception {
        final AppWidgetProviderInfo provider = installProvider(null);
        bind(3, provider);
        bind(4, provider);
        // The file name matches the "i:pic.png" background of entry 3, so deleting the entry must
        // remove it.
        final File image = new File(C.getSafeDir(context(), "images"), "pic.png");
        Files.write(image.toPath(), new byte[]{1});
        save("[{\"id\":3,\"background\":\"i:pic.png\"},{\"id\":4,\"title\":\"Other\"}]");
        final MainActivity activity = start();
        // Row 0, menu item 1 (Delete).
        menu(activity, 0, 1);

        assertFalse(image.exists());
        // Only the deleted row's id is freed; id 4 stays.
        assertEquals(asList(3), host().freed);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Other", title(activity, 0));
        assertEquals(1, saved().length());
        assertEquals(4, saved().getJSONObject(0).getInt("id"));
    }
}
