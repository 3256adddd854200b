/*
 * Checks VTuner in the number dialog layout of an activity, with the tuner forced to 400 px high
 * and given focus so that it takes keys. key sends a key down and checks the position; tap presses
 * at x 300, inside the tuner's right-edge strip, and returns the newest dialog; enter types text,
 * presses the positive button and checks the position. Unless a test sets another range, the tuner
 * runs from 0 to 100 in steps of 5.
 */
package com.ss.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.ss.view.ViewTests.drag;
import static com.ss.view.ViewTests.idle;
import static com.ss.view.ViewTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A VTuner, 320 x 400 px, keeps its position in its range (0 to 100 in steps of 5 unless
 * set) and moves by drag, keys and the edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerTest {
    private VTuner tuner;

    /** The tuner of the kit's number dialog layout, 400 px high, in an activity, so editable. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.l_kit_dlg_edit_number);
        tuner = activity.findViewById(R.id.tuner);
        // A fixed height makes the pixel length of a drag map to the same position change in every
        // run; requestLayout and idle(0) apply it.
        tuner.getLayoutParams().height = 400;
        // Needed so that requestFocus below can succeed while the activity is in touch mode.
        tuner.setFocusableInTouchMode(true);
        tuner.requestLayout();
        idle(0);
        tuner.requestFocus();
    }

    private void key(int keyCode, float expected) {
        tuner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        assertEquals(expected, tuner.getPosition(), 0);
    }

    /** Taps the needle's strip and returns the dialog that opens. */
    private AlertDialog tap() {
        // x 300 falls in the strip at the right edge; the last test shows x 100 is refused.
        touch(tuner, MotionEvent.ACTION_DOWN, 300, 100);
        touch(tuner, MotionEvent.ACTION_UP, 300, 100);
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText edit(AlertDialog dialog) {
        return dialog.findViewById(R.id.editValue);
    }

    private void enter(AlertDialog dialog, String text, float expected) {
        edit(dialog).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(expected, tuner.getPosition(), 0);
    }

    @Test
    public void theTunerMovesByDragKeysAndItsDialog() {
        drag(tuner, 300, 200, 300, 120);
        assertEquals(30, tuner.getPosition(), 0);
        key(KeyEvent.KEYCODE_DPAD_DOWN, 35);
        AlertDialog dialog = tap();
        // The dialog's edit field starts with the current position.
        assertEquals("35", edit(dialog).getText().toString());
        enter(dialog, "42", 42);
    }

    /**
     * Positions are clamped to the range, also when it narrows, and the listener hears real
     * changes only. A drag snaps to the nearest step, halves going up, only in the strip at the
     * right edge, not disabled.
     */
    @Test
    public void thePositionStaysInRangeAndADragSnapsToSteps() {
        List<Float> heard = new ArrayList<>();
        tuner.setOnPositionChangeListener((t, position) -> heard.add(position));
        tuner.setRange(-20, 20, 4);
        // 120 is clamped to 20 and reported; setting 20 again is no change and is not reported;
        // -30 is clamped to -20.
        tuner.setPosition(120);
        tuner.setPosition(20);
        tuner.setPosition(-30);
        assertEquals(List.of(20f, -20f), heard);
        // Narrowing the range moves the position from -20 up to the new minimum of -8.
        tuner.setRange(-8, 20, 4);
        assertEquals(-8, tuner.getPosition(), 0);
        // A 300 px drag down runs past the top of the range and stops at 20.
        drag(tuner, 300, 200, 300, 500);
        assertEquals(20, tuner.getPosition(), 0);

        tuner.setRange(0, 100, 5);
        // From 20 with steps of 5, a 151 px drag up lands below the halfway point and snaps to 10;
        // at 150 px the tie rounds up to 15.
        drag(tuner, 300, 200, 300, 49);
        assertEquals(10, tuner.getPosition(), 0);
        drag(tuner, 300, 200, 300, 50);
        assertEquals(15, tuner.getPosition(), 0);
        // x 100 is outside the right-edge strip, so the touch is not taken.
        assertFalse(touch(tuner, MotionEvent.ACTION_DOWN, 100, 300));
        tuner.setEnabled(false);
        // Disabled, the tuner refuses a touch even inside the strip.
        assertFalse(touch(tuner, MotionEvent.ACTION_DOWN, 300, 300));
    }

    /**
     * Up and down go to the next step, from off a step to the nearer one, and stop at the ends.
     * The dialog shows a fraction as it is; empty text is 0, clamped; bad text changes nothing.
     */
    @Test
    public void keysStepThroughTheTicksAndTheDialogTakesTypedValues() {
        tuner.setPosition(12);
        // Up from 12, off a step, goes to 10; the next up goes to the step below, 5.
        key(KeyEvent.KEYCODE_DPAD_UP, 10);
        key(KeyEvent.KEYCODE_DPAD_UP, 5);
        tuner.setPosition(12);
        // Down from 12 goes to 15.
        key(KeyEvent.KEYCODE_DPAD_DOWN, 15);
        tuner.setPosition(100);
        // At the top end, 100, down leaves the position unchanged.
        key(KeyEvent.KEYCODE_DPAD_DOWN, 100);

        tuner.setRange(10, 100, 5);
        // Set directly, a position off the 5 steps is kept as it is, and the dialog shows it as
        // "12.5".
        tuner.setPosition(12.5f);
        AlertDialog dialog = tap();
        assertEquals("12.5", edit(dialog).getText().toString());
        // Empty text counts as 0, then clamped up to the minimum, 10.
        enter(dialog, "", 10);
        // "-" does not parse, so the position stays at 10.
        enter(tap(), "-", 10);
    }
}
