/*
 * Tests AnimateGridView and SnapGridView in a live activity, using an adapter whose items are 100
 * px tall views in three columns. The adapter draws on a key list the tests can change. show fills
 * the keys, sets the adapter and idles so the grid is laid out. The tests then scroll, touch or
 * lay the grid out again and read child animations through the ViewTests helpers. getItem returns
 * a new object on every call, so matching items across layouts relies on the key that
 * setItemIdMapper gives.
 */
package com.ss.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.ss.view.ViewTests.at;
import static com.ss.view.ViewTests.drag;
import static com.ss.view.ViewTests.idle;
import static com.ss.view.ViewTests.touch;
import static com.ss.view.ViewTests.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AnimateGridView's item animations, elastic overscroll, auto-scroll and empty-space
 * click; SnapGridView's snap to a row. Rows are 100 px high, in three columns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimateGridViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The item keys. Tests insert into this list and then notify the adapter.
     */
    private final List<String> keys = new ArrayList<>();

    /** Hands out a new object for an item on every call. */
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return keys.size();
        }

        public Object getItem(int position) {
            // A new StringBuilder on each call, so two calls never give the same object, while
            // toString gives the same key.
            return new StringBuilder(keys.get(position));
        }

        public long getItemId(int position) {
            // Ids follow positions, which shift when an item is inserted.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = new View(activity);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return v;
        }
    };

    /**
     * Generic, so a SnapGridView caller gets its own type back.
     */
    private <T extends AnimateGridView> T show(T grid, int count) {
        for (int i = 0; i < count; i++)
            keys.add("item" + i);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        idle(0);
        return grid;
    }

    /** Six items, then a new third one, laid out again at the same size. */
    private AnimateGridView insertThirdItem() {
        AnimateGridView grid = show(new AnimateGridView(activity), 6);
        grid.setItemIdMapper(Object::toString);
        // Called before the data changes, so the layout that follows animates the change.
        grid.animateItemsOnNextLayout();
        keys.add(2, "new");
        adapter.notifyDataSetChanged();
        // Laying out again at the current size runs that layout straight away.
        return ViewTests.layout(grid, grid.getWidth(), grid.getHeight());
    }

    @Test
    public void itemAnimationsFollowTheAnimatorDurationScale() {
        // Doubles the global animator scale. The 600 ms below is therefore 300 ms at scale 1.
        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 2f);
        AnimateGridView grid = insertThirdItem();
        // Both the entering item at 2 and the moving one at 3 follow the scale.
        assertEquals(600, grid.getChildAt(2).getAnimation().getDuration());
        assertEquals(600, grid.getChildAt(3).getAnimation().getDuration());
    }

    /** Unmoved items stay, the new one enters, a moved one slides from its old cell. */
    @Test
    public void itemsAreMatchedByTheMappersKey() {
        AnimateGridView grid = insertThirdItem();
        // Item 1 keeps its cell, so it gets no animation.
        assertNull(grid.getChildAt(1).getAnimation());
        assertTrue(grid.getChildAt(2).getAnimation() instanceof AnimationSet);
        // Old item 2 moved from the last column of row 0 to cell 3, the first column of row 1, so
        // it slides.
        assertTrue(grid.getChildAt(3).getAnimation() instanceof TranslateAnimation);
        float[] m = values(at(grid.getChildAt(3), 0));
        // At time 0 it sits in its old cell: x is that column's left minus its own, and y is one
        // 100 px row up.
        assertEquals(grid.getChildAt(2).getLeft() - grid.getChildAt(3).getLeft(), m[Matrix.MTRANS_X], 0.01f);
        assertEquals(-100, m[Matrix.MTRANS_Y], 0.01f);
    }

    /** A scroll that hits the bottom stretches the rows: the farther from it, the more. */
    @Test
    public void anElasticGridStretchesAtTheEdge() {
        // 60 items make 20 rows.
        AnimateGridView grid = show(new AnimateGridView(activity), 60);
        grid.setElasticOverscrollEnabled(true);
        // The first three scrolls, each given time to settle, move the grid down; the fourth runs
        // into the bottom.
        for (int i = 0; i < 3; i++) {
            grid.scrollListBy(400);
            idle(10);
        }
        grid.scrollListBy(400);
        // The top row, farthest from the bottom, is pulled up by more than 40 px.
        assertTrue(values(at(grid.getChildAt(0), 0))[Matrix.MTRANS_Y] < -40);
        // The last row, at the edge itself, does not move.
        assertEquals(0, values(at(grid.getChildAt(grid.getChildCount() - 1), 0))[Matrix.MTRANS_Y], 0);
    }

    @Test
    public void aTapOnEmptySpaceIsReportedButNotOneOnAnItemOrADrag() {
        AnimateGridView grid = show(new AnimateGridView(activity), 3);
        // An array, so the lambda can count.
        int[] clicks = {0};
        grid.setOnEmptySpaceClickListener(g -> clicks[0]++);
        // Three items fill only the first row, which ends at 100, so y = 250 is empty space and y
        // = 50 hits an item.
        for (int y : new int[]{250, 50}) {
            touch(grid, MotionEvent.ACTION_DOWN, 50, y);
            touch(grid, MotionEvent.ACTION_UP, 50, y);
        }
        // A 60 px drag that starts in empty space does not count as a click either.
        drag(grid, 50, 250, 50, 310);
        assertEquals(1, clicks[0]);
    }

    /** A drag held near the bottom scrolls down after 700 ms; away from the edges it stops. */
    @Test
    public void aDragNearAnEdgeScrollsTheGrid() {
        AnimateGridView grid = show(new AnimateGridView(activity), 60);
        // invokeAutoScroll takes a y on the screen, so the grid's screen position is added.
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        grid.invokeAutoScroll(at[1] + grid.getHeight() - 10);
        // Nothing has scrolled within the first 700 ms.
        idle(650);
        assertEquals(0, grid.getFirstVisiblePosition());
        idle(1000);
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        // A y in the middle stops the scrolling, and the first position stays put through three
        // more seconds.
        grid.invokeAutoScroll(at[1] + grid.getHeight() / 2);
        idle(3000);
        assertEquals(first, grid.getFirstVisiblePosition());
    }

    /** A drag that stops with the top row cut snaps back to it, or past half to the next row. */
    @Test
    public void snapGridViewSnapsToTheNearerRow() {
        SnapGridView grid = show(new SnapGridView(activity), 60);
        // row is 0 and then 3. The first drag cuts 30 px off the top row, less than half of it,
        // and snaps back. The second moves 90 px, past half, and snaps to the next row, whose
        // first item is position 3. Each drag has 8 px more on top.
        for (int row = 0; row <= 3; row += 3) {
            grid.setSelection(0);
            idle(0);
            drag(grid, 150, 300, 150, 300 - 8 - (row == 0 ? 30 : 90));
            ViewTests.draw((View) grid.getParent());
            idle(1000);
            // (1, 0) is at the top-left, so this reads the item in the top row.
            assertEquals(row, grid.pointToPosition(1, 0));
            // That row's top is exactly at 0.
            assertEquals(0, grid.getChildAt(row - grid.getFirstVisiblePosition()).getTop());
        }
    }

    /** A row cut by the bottom edge is drawn down to that edge, below a top padding too. */
    @Test
    public void snapGridViewDrawsARowCutByTheBottomDownToIt() {
        SnapGridView grid = new SnapGridView(activity);
        // The 50 px top padding moves the rows down.
        grid.setPadding(0, 50, 0, 0);
        // With rows starting at 50, they end at 150, 250, 350 and 450, so at 380 px tall the
        // fourth row of the twelve items is cut by the bottom.
        ViewTests.layout(show(grid, 12), 300, 380);
        View cut = grid.getChildAt(grid.getChildCount() - 1);
        assertTrue(cut.getTop() < 380 && cut.getBottom() > 380);
        for (int i = 0; i < grid.getChildCount(); i++)
            grid.getChildAt(i).setBackgroundColor(Color.RED);
        // y = 370 lies inside the cut row, just above the edge; red there shows the row is drawn
        // down to it.
        assertEquals(Color.RED, ViewTests.draw(grid).getPixel((cut.getLeft() + cut.getRight()) / 2, 370));
    }
}
