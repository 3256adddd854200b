/*
 * Checks ViewCube, built in setUp with six plain faces and made the activity's content, so that it
 * has the activity's screen to measure drags by. Tests drag or touch it through ViewTests and then
 * check with assertAtRest that the flip has ended, which face is at the front and that only that
 * face is visible. Half of 320 px, 160 px, divides a drag that falls back from one that turns.
 */
package com.ss.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ss.view.ViewTests.drag;
import static com.ss.view.ViewTests.idle;
import static com.ss.view.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ViewCube shows one of six faces and flips to a neighbour by drag or by flipTo. The
 * screen's shorter side, 320 px here, is a whole turn of drag.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCubeTest {
    private ViewCube cube;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cube = new ViewCube(activity);
        for (int i = 0; i < 6; i++)
            cube.setView(i, new View(activity));
        cube.resetPosition();
        activity.setContentView(cube);
        idle(0);
    }

    /**
     * Only the front face is visible at rest. The wait is past the double-tap timeout, since a
     * touch down soon after an up counts as a double tap and does not drag.
     */
    private void assertAtRest(int front) {
        // 500 ms lets any flip or fall-back animation end and puts the next touch outside the
        // double-tap window.
        idle(500);
        assertFalse(cube.isFlipping());
        assertEquals(front, cube.getFrontIndex());
        for (int i = 0; i < 6; i++)
            if (cube.getViewAt(i) != null)
                assertEquals(i == front ? View.VISIBLE : View.INVISIBLE, cube.getViewAt(i).getVisibility());
    }

    @Test
    public void theCubeFlipsByDragAndByFlipTo() {
        // 200 px to the right is past half a turn, so the right face comes to the front.
        drag(cube, 20, 200, 220, 200);
        assertAtRest(ViewCube.POSITION_RIGHT);
        cube.flipTo(Gravity.LEFT, true);
        // Right after an animated flipTo the old front is still visible during the turn.
        assertEquals(View.VISIBLE, cube.getViewAt(ViewCube.POSITION_FRONT).getVisibility());
        assertAtRest(ViewCube.POSITION_FRONT);
    }

    /**
     * While a drag goes on the face it turns toward shows beside the front; released short of
     * half a turn the cube falls back, also when touched again meanwhile; past half it turns.
     */
    @Test
    public void aDragTurnsOnlyPastHalfATurn() {
        touch(cube, MotionEvent.ACTION_DOWN, 100, 20);
        // The pause keeps the move apart from the down.
        idle(50);
        touch(cube, MotionEvent.ACTION_MOVE, 100, 120);
        assertTrue(cube.isFlipping());
        // 100 px down is under the 160 px of half a turn; the cube is turning and the bottom face
        // shows beside the front.
        assertEquals(View.VISIBLE, cube.getViewAt(ViewCube.POSITION_BOTTOM).getVisibility());
        // The rest leaves no speed at the up, so only the distance decides.
        idle(300);
        touch(cube, MotionEvent.ACTION_MOVE, 100, 120);
        touch(cube, MotionEvent.ACTION_UP, 100, 120);
        // A tap during the fall-back does not stop it returning to the front.
        touch(cube, MotionEvent.ACTION_DOWN, 100, 120);
        touch(cube, MotionEvent.ACTION_UP, 100, 120);
        assertAtRest(ViewCube.POSITION_FRONT);

        // 180 px down is past half a turn, so the bottom face comes to the front.
        drag(cube, 100, 20, 100, 200);
        assertAtRest(ViewCube.POSITION_BOTTOM);
    }

    /** Empty faces are passed over: with no right face, a turn right brings the back. */
    @Test
    public void emptyFacesAreSkipped() {
        cube.setView(ViewCube.POSITION_RIGHT, null);
        drag(cube, 20, 200, 220, 200);
        // With the right face empty, the same 200 px drag lands on the back face.
        assertAtRest(ViewCube.POSITION_BACK);
        cube.flipTo(Gravity.RIGHT, false);
        // From the back, an immediate flip to the right brings the left face.
        assertEquals(ViewCube.POSITION_LEFT, cube.getFrontIndex());
        cube.setView(ViewCube.POSITION_FRONT, null);
        // The face at index POSITION_FRONT is emptied, but the front is now the left face, which
        // is still set, so the cube stays there.
        cube.flipToTheFirstVisiblePosition();
        assertEquals(ViewCube.POSITION_LEFT, cube.getFrontIndex());
    }
}
