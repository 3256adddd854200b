/*
 * Shared helpers that give the tests the device's side of app widgets and drive MainActivity.
 * Host, a Robolectric shadow of AppWidgetHost, counts startListening calls and records the ids
 * passed to deleteAppWidgetId. Tests register it with @Config(shadows = StandIn.Host.class) and
 * reach it through host(). installProvider registers a provider with the widget manager's shadow
 * and bind attaches an id to it. clickAdd sets the id the host will allocate before pressing Add,
 * so the picker's intent carries it. save and saved write and read the widgets file in the app's
 * files directory.
 */
package com.ss.popupWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The device's part for the app's tests, as in StartApp: an installed widget provider
 * ("Stand-in clock"), the widget service's side of the host, which records how often it starts
 * listening and the ids it frees, and the system picker, which binds the id it is given.
 */
class StandIn {

    /**
     * A test class that does not register this shadow makes host() fail.
     */
    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {
        int starts;
        final List<Integer> freed = new ArrayList<>();

        @Override
        @Implementation
        protected void startListening() {
            starts++;
            // Calling through keeps the base shadow's listening state up to date as well as the
            // count.
            super.startListening();
        }

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            // The base implementation is not called, so the id is only recorded; the list keeps
            // the call order and any repeats.
            freed.add(appWidgetId);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Host host() {
        // Requires the application to be MyApplication and Host to be the registered shadow of its
        // AppWidgetHost; otherwise the cast fails.
        return Shadow.extract(((MyApplication) context()).getAppWidgetHost());
    }

    static AppWidgetManager widgetManager() {
        return AppWidgetManager.getInstance(context());
    }

    /** Installs the provider, with a configure activity when configure is not null. */
    static AppWidgetProviderInfo installProvider(ComponentName configure) {
        final AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(context(), "StandInClock");
        provider.configure = configure;
        provider.icon = R.drawable.win7;
        // The ActivityInfo carries the package and the label; getTitle falls back to this label
        // when a widget has no title.
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = context().getPackageName();
        provider.providerInfo.name = "StandInClock";
        provider.providerInfo.nonLocalizedLabel = "Stand-in clock";
        provider.providerInfo.applicationInfo = context().getApplicationInfo();
        // Each call adds another entry, so a test that installs twice lists the provider twice.
        shadowOf(widgetManager()).addInstalledProvider(provider);
        return provider;
    }

    static void bind(int widgetId, AppWidgetProviderInfo provider) {
        // Does what the system picker does before it answers OK: the id is bound to the provider's
        // component.
        shadowOf(widgetManager()).bindAppWidgetId(widgetId, provider.provider);
    }

    /** The list as a former run of the app kept it. */
    static void save(String json) throws Exception {
        // Overwrites the whole file; call it before start() so the activity reads this content
        // when it is created.
        Files.write(file().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static JSONArray saved() throws Exception {
        // Throws if the file is missing or does not hold a JSON array.
        return new JSONArray(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    }

    private static File file() {
        return new File(context().getFilesDir(), MainActivity.FILE_WIDGETS);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks Add and returns the picker's intent, which holds the id to bind. */
    static Intent clickAdd(Activity activity, int widgetId) {
        // Must come before the click, because the Add handler allocates the id during the click.
        host().setAppWidgetIdToAllocate(widgetId);
        activity.findViewById(R.id.btnAdd).performClick();
        // The Add click must have started an activity for result; otherwise this throws
        // NullPointerException. Reading the entry also removes it from the shadow.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    static String title(Activity activity, int row) {
        // row is an index among the list's child views, so it counts only rows that are laid out.
        return ((TextView) list(activity).getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Long-presses a row and picks an item of its PopupMenu: 0 Settings, 1 Delete. */
    static void menu(Activity activity, int row, int item) {
        final ListView list = list(activity);
        final View child = list.getChildAt(row);
        // The centre of the row, in the list's coordinates, for the touch to land on.
        final float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the press stays held. Idling a full second passes the
        // long-press timeout, and the row's long-press handler opens the menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        final List<View> views = windows.getViews();
        // The newest window added is taken to be the popup menu, which holds the listMenu list.
        final ListView menu = views.get(views.size() - 1).findViewById(com.ss.view.R.id.listMenu);
        // Lets the menu lay out its rows before getChildAt, which returns null for a row not yet
        // laid out.
        ShadowLooper.idleMainLooper();
        menu.performItemClick(menu.getChildAt(item), item, 0);
        // Runs work the item click scheduled with a delay, such as opening settings or removing
        // the row.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
