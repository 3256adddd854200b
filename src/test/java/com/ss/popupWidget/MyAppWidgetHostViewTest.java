/*
 * Exercises MyAppWidgetHostView outside any widget host. It covers drawing with a round radius
 * into a 40 by 40 bitmap, long presses timed on the paused main looper, and how touches reach a
 * child when the view turns invisible mid-gesture. touch builds events at (10, 10) stamped with
 * the current uptime. layOut gives the view a fixed 40 by 40 size so drawing and touch routing
 * have bounds.
 */
package com.ss.popupWidget;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The popup's host view cuts its corners, runs its long-press runnable, and hides a release
 * from the widget while it is invisible.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAppWidgetHostViewTest {

    private static MotionEvent touch(int action) {
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state, 0.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
    }

    private static Bitmap draw(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void roundRadiusCutsTheCorners() {
        // The activity is built but not set up, which is enough for a context; the view is never
        // attached.
        final MyAppWidgetHostView view = new MyAppWidgetHostView(Robolectric.buildActivity(Activity.class).get());
        view.setBackgroundColor(Color.GREEN);
        // With radius 10 on a 40 px square, (5, 5) is about 7.1 from the arc centre (10, 10), so
        // it is inside, while each corner pixel falls outside its arc and stays transparent.
        view.setRoundRadius(10);
        layOut(view);
        Bitmap bitmap = draw(view);
        for (int[] corner : new int[][]{{0, 0}, {39, 0}, {39, 39}, {0, 39}}) {
            assertEquals(0, Color.alpha(bitmap.getPixel(corner[0], corner[1])));
        }
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5)); // inside the arc
        assertEquals(Color.GREEN, bitmap.getPixel(20, 0));
        // A nonzero radius puts the view on a hardware layer; setting 0 returns it to none and the
        // corners are painted again.
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        view.setRoundRadius(0);
        bitmap = draw(view);
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
    }

    @Test
    public void longPressRunsItsRunnableUnlessResizingIsLocked() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MyAppWidgetHostView view = new MyAppWidgetHostView(activity);
        activity.setContentView(view);
        final int[] runs = {0};
        // The count is held in an array so the lambda can change it.
        view.setOnLongClick(() -> runs[0]++);
        final Runnable press = () -> {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            // One second is longer than the platform's long-press timeout, so the press counts as
            // long before the up arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        };
        press.run();
        assertEquals(1, runs[0]);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The up comes before any idling, so the quick tap cancels the pending long press and the
        // later idle runs nothing.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs[0]);
        // With lockResizing set in the default shared preferences, a long press no longer runs the
        // runnable.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("lockResizing", true).apply();
        press.run();
        assertEquals(1, runs[0]);
    }

    @Test
    public void releaseWhileInvisibleReachesTheWidgetAsCancel() {
        final MyAppWidgetHostView view = new MyAppWidgetHostView(Robolectric.buildActivity(Activity.class).get());
        final View widget = new View(view.getContext());
        final List<Integer> actions = new ArrayList<>();
        // The listener returns true from add, so the child takes the down and is sent the rest of
        // the gesture.
        widget.setOnTouchListener((v, event) -> actions.add(event.getAction()));
        view.addView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layOut(view);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The view turns invisible between the down and the up.
        view.setVisibility(View.INVISIBLE);
        final MotionEvent up = touch(MotionEvent.ACTION_UP);
        view.dispatchTouchEvent(up);
        // The child sees a cancel where the up would have been.
        assertEquals(asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), actions);
        // The caller's event still reads ACTION_UP after dispatch.
        assertEquals(MotionEvent.ACTION_UP, up.getAction());
    }
}
