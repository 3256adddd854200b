/*
 * Checks two behaviours of MainListView over a plain ArrayAdapter: one-shot row animations armed
 * by animateItemsOnNextLayout, and the repeating scroll started by postAutoScroll. layOut forces a
 * layout at once, so animations can be read off the children before the looper would play them
 * out. idle moves time forward on the paused main looper, and offset turns the first visible
 * position and its top into a scroll distance.
 */
package com.ss.popupWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main list animates its rows once after animateItemsOnNextLayout, and scrolls by itself
 * while an auto-scroll is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListViewTest {

    private static MainListView show(List<String> items) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MainListView list = new MainListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(list);
        // Runs the pending layout so the list has children before tests read them.
        idle(0);
        return list;
    }

    // The layout that follows a change, run at once: Robolectric plays view animations out on idle.
    private static void layOut(MainListView list) {
        // Measures exactly at the current size and lays out at the current bounds, so only the
        // content changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** How far the list is scrolled, in pixels. */
    private static int offset(MainListView list) {
        final View first = list.getChildAt(0);
        // Assumes every row has the same height. For example, position 2 with 48 px rows, a 1 px
        // divider and the first row's top at -10 gives 2 × 49 + 10 = 108.
        return list.getFirstVisiblePosition() * (first.getHeight() + list.getDividerHeight()) - first.getTop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void newRowsAppearAndMovedRowsSlideOnTheNextLayoutOnly() {
        final MainListView list = show(new ArrayList<>(List.of("a", "b")));
        @SuppressWarnings("unchecked")
        final ArrayAdapter<String> adapter = (ArrayAdapter<String>) list.getAdapter();
        // The difference of two tops, so it includes the divider.
        final int rowHeight = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
        // Armed before the insert so the layout right after it animates.
        list.animateItemsOnNextLayout();
        adapter.insert("new", 0);
        layOut(list);

        // The inserted row at position 0 gets the appear set; "a", pushed to position 1, gets the
        // slide.
        final Animation appear = list.getChildAt(0).getAnimation();
        assertTrue(appear instanceof AnimationSet);
        assertEquals(MainListView.DURATION_ITEM_ANIMATION, appear.getDuration());
        final Animation slide = list.getChildAt(1).getAnimation();
        assertTrue(slide instanceof TranslateAnimation);
        assertEquals(MainListView.DURATION_ITEM_ANIMATION, slide.getDuration());
        // It starts at the row's previous slot, one row higher.
        final Transformation start = new Transformation();
        // Initialised with 1 px sizes and a start time of 0, so the transformation at time 0 gives
        // the slide's starting translation.
        slide.initialize(1, 1, 1, 1);
        slide.setStartTime(0);
        slide.getTransformation(0, start);
        final float[] values = new float[9];
        start.getMatrix().getValues(values);
        assertEquals(-rowHeight, values[Matrix.MTRANS_Y], 0.5f);

        // Clears the first round's animations so that any animation seen below must come from the
        // second layout.
        for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).clearAnimation();
        adapter.add("later");
        layOut(list);
        // Arming covers one layout only, so adding "later" brings no animations.
        for (int i = 0; i < list.getChildCount(); i++) assertNull(list.getChildAt(i).getAnimation());
    }

    @Test
    public void autoScrollRepeatsUntilCleared() {
        final List<String> items = new ArrayList<>();
        // Sixty rows make the list long enough to scroll.
        for (int i = 0; i < 60; i++) items.add("item " + i);
        final MainListView list = show(items);
        final int row = list.getChildAt(0).getHeight();
        // Every 700 ms a step of one row's height over 400 ms; a change of direction starts over.
        list.postAutoScroll(true);
        idle(600);
        // At 600 ms the first step, due at 700 ms, has not begun.
        assertEquals(0, offset(list));
        idle(600);
        // By 1200 ms the step that began at 700 ms ended at 1100 ms: one row.
        assertEquals(row, offset(list));
        list.postAutoScroll(true);
        idle(700);
        // Posting the same direction again keeps the schedule: the step from 1400 to 1800 ms gives
        // two rows by 1900 ms.
        assertEquals(2 * row, offset(list));
        list.postAutoScroll(false);
        idle(1200);
        // Reversing at 1900 ms starts over: one step back, from 2600 to 3000 ms, gives one row by
        // 3100 ms.
        assertEquals(row, offset(list));
        list.clearAutoScroll();
        idle(2000);
        // Once cleared, 2000 ms more bring no further steps.
        assertEquals(row, offset(list));
    }
}
