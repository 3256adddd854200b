/*
 * Opens PopupMenu in a fresh activity per test and watches, through heard, the order in which the
 * pick listener and the dismiss listener fire. open() passes both listeners, and topWindow() finds
 * the menu's root as the newest view Robolectric's window manager holds. idle moves the main
 * looper's clock, so show and exit animations and the delayed delivery of a pick run. Since the
 * open menu is static, tearDown dismisses it so that no test inherits one.
 */
package com.ss.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static com.ss.view.ViewTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * PopupMenu opens in an activity's window, hands the picked item to its listener and
 * closes with its exit animation.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
    /**
     * Pick and dismiss events in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** PopupMenu keeps the open menu in a static field, which outlives the test's activity. */
    @After
    public void tearDown() {
        PopupMenu.dismiss();
    }

    /** Opens a menu of three items and returns its window's root. */
    private View open() {
        // Only the title, the three items and the two listeners are given; the other arguments
        // stay null, zero or false.
        PopupMenu.open(activity, activity, null, "Title", null, new CharSequence[]{"One", "Two", "Three"}, null, 0, 0, 0,
                false, 0, (parent, view, position, id) -> heard.add("picked " + position), () -> heard.add("dismissed"));
        return topWindow();
    }

    /** The root of the activity's newest window, once the main looper has run. */
    private View topWindow() {
        idle(0);
        // The shadow lists the roots added to the window manager in the order they were added, so
        // the last is the newest.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    @Test
    public void aPickedItemReachesTheListenerOnceTheMenuHasClosed() {
        View root = open();
        assertTrue(PopupMenu.isShowing());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Title", ((TextView) root.findViewById(R.id.textTitle)).getText().toString());
        ListView list = root.findViewById(R.id.listMenu);
        assertEquals("Two", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // Clicks the second row, "Two", at position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(200);
        // 200 ms after the click neither listener has fired.
        assertTrue(heard.isEmpty());
        idle(1000);
        // The menu closes first and only then is the pick delivered, with position 1.
        assertEquals(List.of("dismissed", "picked 1"), heard);
        assertFalse(PopupMenu.isShowing());
        assertFalse(root.isAttachedToWindow());
    }

    /** An icon of no known type hides its row's icon; rows with a valid icon show theirs. */
    @Test
    public void onlyRowsWithAValidIconShowOne() {
        // The fourth icon is a String rather than a drawable resource id, so its row is the one
        // that must hide its icon.
        PopupMenu.open(activity, activity, null, null, new Object[]{R.drawable.win98, R.drawable.xp, R.drawable.macos, "x"},
                new CharSequence[]{"Windows 98", "XP", "macOS", "x"}, 0, (parent, view, position, id) -> {});
        ListView list = topWindow().findViewById(R.id.listMenu);
        for (int i = 0; i < 4; i++)
            assertEquals("row " + i, i < 3 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.icon).getVisibility());
    }

    /**
     * dismiss() closes at once and the window goes when the exit animation ends; the back key, a
     * tap beside the panel and a new menu close the open one too.
     */
    @Test
    public void closingTakesEffectAtOnceAndTheWindowGoesAfterTheExitAnimation() {
        View root = open();
        // True because a menu was showing; the call at the end of this block returns false when
        // none is.
        assertTrue(PopupMenu.dismiss());
        assertFalse(PopupMenu.isShowing());
        // The dismiss listener fires at once on dismiss().
        assertEquals(List.of("dismissed"), heard);
        // The window stays attached while the exit animation plays and is removed within 500 ms.
        assertTrue(root.isAttachedToWindow());
        idle(500);
        assertFalse(root.isAttachedToWindow());
        assertFalse(PopupMenu.dismiss());

        root = open();
        // Back on the list closes the menu.
        root.findViewById(R.id.listMenu).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(PopupMenu.isShowing());
        root = open();
        // A click on the root, outside the panel, closes the menu too.
        root.performClick();
        assertFalse(PopupMenu.isShowing());
        root = open();
        // Opening while a menu shows closes the old one and adds a new window.
        View second = open();
        assertNotSame(root, second);
        assertTrue(PopupMenu.isShowing());
        idle(500);
        assertFalse(root.isAttachedToWindow());
        assertTrue(second.isAttachedToWindow());
        // Four dismissals: by dismiss(), by back, by the tap and by being replaced; the second
        // menu is still open.
        assertEquals(4, heard.size());
    }
}
