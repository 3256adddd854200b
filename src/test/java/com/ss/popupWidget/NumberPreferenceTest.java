/*
 * Drives NumberPreference through the subclass Number, whose value lives in a plain field:
 * getValue reads it and onValueChanged writes it, so a test can set the field directly and read
 * back what the dialog commits. Each test takes its Context from a Robolectric activity. It then
 * either renders the view to refresh the summary, or opens the dialog with onClick, fills the
 * editValue field and presses the positive button through enter and ok.
 */
package com.ss.popupWidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ss.view.Tuner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's NumberPreference, through a subclass with the range 1 to 10 in steps of 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPreferenceTest {

    /**
     * The three getters fix the range, and the value field is the only state, shared by the test
     * and the preference.
     */
    static class Number extends NumberPreference {
        float value;

        Number(Context context, float value) {
            // A null attribute set means nothing is read from XML, so setTitle supplies the title.
            super(context, null);
            setTitle("Size");
            this.value = value;
        }

        @Override
        protected int getInterval() {
            return 1;
        }

        @Override
        protected int getLower() {
            return 1;
        }

        @Override
        protected int getUpper() {
            return 10;
        }

        @Override
        protected float getValue() {
            return value;
        }

        @Override
        protected void onValueChanged(float value) {
            this.value = value;
        }
    }

    // The summary shows whole numbers without ".0" (U).
    @Test
    public void summaryShowsTheValue() {
        final Number preference = new Number(Robolectric.buildActivity(Activity.class).get(), 5);
        // The summary is read back only after getView, so getView must run again after the field
        // changes.
        preference.getView(null, null);
        assertEquals("5", preference.getSummary());
        preference.value = 2.5f;
        preference.getView(null, null);
        assertEquals("2.5", preference.getSummary());
    }

    /** Opens the dialog, types text and presses OK. */
    private static void enter(Number preference, String text) {
        preference.onClick();
        ok(ShadowAlertDialog.getLatestAlertDialog(), text);
    }

    private static void ok(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editValue)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the value is committed before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogTextAndTunerFollowEachOther() {
        // setup() takes the activity to the resumed state so the dialog can show; the summary test
        // needs only a Context and uses get().
        final Number preference = new Number(Robolectric.buildActivity(Activity.class).setup().get(), 2.5f);
        preference.onClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final EditText edit = dialog.findViewById(R.id.editValue);
        final Tuner tuner = dialog.findViewById(R.id.tuner);
        assertEquals("2.5", edit.getText().toString());
        assertEquals(2.5f, tuner.getPosition(), 0);
        // Typing in the field moves the tuner, and moving the tuner rewrites the text, as the
        // asserts check both ways.
        edit.setText("7");
        assertEquals(7, tuner.getPosition(), 0);
        tuner.setPosition(4);
        assertEquals("4", edit.getText().toString());
        // ok overwrites the "4" the tuner wrote, so the committed value is 6.5.
        ok(dialog, "6.5");
        assertEquals(6.5f, preference.value, 0);
        assertEquals("6.5", preference.getSummary());
    }

    // OK keeps the value clamped to the range, an empty text or a lone "-" counting as 0.
    @Test
    public void okClampsTheValue() {
        final Number preference = new Number(Robolectric.buildActivity(Activity.class).setup().get(), 2.5f);
        // 25 is above the upper bound of 10, so it is stored as 10.
        enter(preference, "25");
        assertEquals(10, preference.value, 0);
        assertEquals("10", preference.getSummary());
        // Empty text counts as 0, below the lower bound, so the value becomes 1.
        enter(preference, "");
        assertEquals(1, preference.value, 0);
        // Moves the value off 1 first, so the check after "-" shows a real clamp and not a
        // leftover.
        enter(preference, "4");
        enter(preference, "-");
        assertEquals(1, preference.value, 0);
    }
}
