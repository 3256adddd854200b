/*
 * Shows each of the kit's preference types in a PreferenceHost and checks what it displays, what
 * its dialog does and what ends up under key "k" in the default shared preferences. A typical test
 * builds the preference from an attribute set, shows it and taps it. It then types into the
 * dialog's editValue field, presses OK and reads back the stored value and the summary. The static
 * helpers always act on the latest alert dialog, so they work only after the tap that opened it.
 */
package com.ss.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.*;
import android.widget.*;

import com.ss.view.R;
import com.ss.view.Tuner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The kit's preferences show, edit and store their values (key "k"). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * JUnit makes a new instance for every test method, so each test starts with its own host
     * activity.
     */
    private final PreferenceHost host = PreferenceHost.start();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);

    /**
     * Every preference here stores under key "k". The second attribute changes from test to test,
     * and the returned builder lets a caller add more attributes before build.
     */
    private static AttributeSetBuilder attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "k").addAttribute(attr, value);
    }

    /**
     * Robolectric's shadow keeps the alert dialog shown most recently, which is the one the last
     * tap opened.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText edit() {
        return dialog().findViewById(R.id.editValue);
    }

    /**
     * Idling the main looper runs whatever the click queued, so the stored value and the summary
     * are up to date when the test reads them.
     */
    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types in the dialog's field and presses OK. */
    private static void enter(String text) {
        edit().setText(text);
        ok();
    }

    /**
     * Both list kinds get the same entries. From the positions and orders asserted below, their
     * values run l, u, r, d.
     */
    private <P extends android.preference.ListPreference> P showList(P pref) {
        pref.setEntries(R.array.swipe_directions_entries);
        pref.setEntryValues(R.array.swipe_directions_entry_values);
        host.show(pref);
        return pref;
    }

    @Test
    public void editTextStoresTextAndEmptyRestoresTheSummary() {
        EditTextPreference pref = new EditTextPreference(host, attrs(android.R.attr.summary, "None")
                .addAttribute(android.R.attr.hint, "Name").build()) {};
        host.show(pref);
        host.click();
        // The hint attribute reaches the dialog's field.
        assertEquals("Name", edit().getHint().toString());
        enter("Kim");
        assertEquals("Kim", prefs.getString("k", null));
        // A stored value replaces the declared summary.
        assertEquals("Kim", pref.getSummary());
        host.click();
        // An empty entry removes the key rather than storing an empty string, and the declared
        // summary "None" comes back.
        enter("");
        assertFalse(prefs.contains("k"));
        assertEquals("None", pref.getSummary());
    }

    @Test
    public void intPreferenceIsTypedOrSlidAndClamped() {
        IntPreference pref = new IntPreference(host, attrs(android.R.attr.defaultValue, "30").build());
        // The clamping below shows 10 and 60 acting as the lower and upper bounds.
        pref.setValues(10, 60, 5);
        host.show(pref);
        View row = host.row();
        TextView value = row.findViewById(R.id.textValue);
        SeekBar seek = row.findViewById(R.id.seekValue);
        // Before anything is stored, the row shows the default, 30.
        assertEquals("30", value.getText().toString());
        // The row's own click opens the entry dialog.
        row.performClick();
        enter("99");
        assertEquals(60, prefs.getInt("k", 0));
        // The seek bar counts steps from the minimum: (60 - 10) / 5 = 10.
        assertEquals(10, seek.getProgress());
        row.performClick();
        // An empty entry falls to the minimum, 10.
        enter("");
        assertEquals("10", value.getText().toString());
        row.performClick();
        // A number too large for an int still ends at the maximum, 60.
        enter("99999999999");
        assertEquals("60", value.getText().toString());
        row.performClick();
        // A lone "-" is stored as the minimum, 10, just as the empty entry was.
        enter("-");
        assertEquals(10, prefs.getInt("k", 0));
    }

    @Test
    public void listShowsTheLabelAndItsCustomDialogCommitsOnTap() {
        // With a custom dialog view, a tap on an item makes the choice, so the OK button is
        // hidden, as asserted below.
        ListPreference pref = showList(new ListPreference(host, attrs(android.R.attr.defaultValue, "u").build()) {
            @Override
            protected boolean createCustomDialogView() {
                return true;
            }

            @Override
            protected View getCustomDialogView(CharSequence title, View titleLess) {
                return titleLess;
            }
        });
        // The summary is the label of the default value "u", not the value itself.
        assertEquals("Up", pref.getSummary());
        // Only "d" is accepted; every other choice is turned down.
        pref.setOnPreferenceChangeListener((p, value) -> value.equals("d"));
        host.click();
        AlertDialog dialog = dialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        ListView list = dialog.findViewById(android.R.id.list);
        // The current value "u" is checked, at position 1.
        assertEquals(1, list.getCheckedItemPosition());
        // the change listener refuses "l"
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A refused choice leaves the stored value as it was.
        assertEquals("u", prefs.getString("k", null));
        host.click();
        // Position 3 is "d", which the listener accepts, so the tap alone stores it and closes the
        // dialog.
        dialog().<ListView>findViewById(android.R.id.list).performItemClick(null, 3, 0);
        assertFalse(dialog().isShowing());
        assertEquals("d", prefs.getString("k", null));
        assertEquals("d", pref.getValue());
        assertEquals("Down", pref.getSummary());
    }

    @Test
    public void multiSelectStoresCheckedValuesInEntryOrder() {
        // A JSON array that includes "gone", a value no entry has.
        prefs.edit().putString("k", "[\"r\",\"gone\",\"l\"]").commit();
        MultiSelectListPreference pref = showList(new MultiSelectListPreference(host, attrs(android.R.attr.summary, "None").build()));
        // Before any save, the summary follows the stored order (r, then l) and skips the unknown
        // value.
        assertEquals("Right, Left", pref.getSummary());
        host.click();
        // The list is reached as the first child of the dialog's view.
        ListView list = (ListView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        // "l" at 0 and "r" at 2 are checked; "u" at 1 is not.
        assertTrue(list.isItemChecked(0) && !list.isItemChecked(1) && list.isItemChecked(2));
        list.performItemClick(null, 1, 0);
        ok();
        // Checking "u" and saving rewrites the array in entry order, and "gone" is dropped.
        assertEquals("[\"l\",\"u\",\"r\"]", prefs.getString("k", null));
        assertEquals("Left, Up, Right", pref.getSummary());
    }

    @Test
    public void numberTextAndTunerFollowEachOtherAndOkClamps() {
        FloatPreference pref = new FloatPreference(host, attrs(android.R.attr.defaultValue, "2.5").build());
        pref.init(1, 10, 1);
        host.show(pref);
        // The summary is the value followed by a space.
        assertEquals("2.5 ", pref.getSummary());
        host.click();
        Tuner tuner = dialog().findViewById(R.id.tuner);
        // The tuner opens at the stored value.
        assertEquals(2.5f, tuner.getPosition(), 0);
        // The field and the tuner follow each other before OK is pressed: typing moves the tuner,
        // and moving the tuner rewrites the text.
        edit().setText("7");
        assertEquals(7f, tuner.getPosition(), 0);
        tuner.setPosition(4);
        assertEquals("4", edit().getText().toString());
        // On OK, 250 is clamped to the maximum, 10.
        enter("250");
        assertEquals("10 ", pref.getSummary());
        host.click();
        // An empty entry stores the minimum, 1.
        enter("");
        assertEquals(1f, prefs.getFloat("k", 0), 0);
        host.click();
        enter("7");
        host.click();
        // Even with 7 stored, a lone "." gives the minimum, not the earlier 7.
        enter(".");
        assertEquals(1f, prefs.getFloat("k", 0), 0);
    }

    @Test
    public void integerTruncatesTakesASignBelowZeroAndKeepsADeclaredSummary() {
        IntegerPreference pref = new IntegerPreference(host, attrs(android.R.attr.defaultValue, "3")
                .addAttribute(android.R.attr.summary, "Count").build());
        pref.init(-5, 50, 5);
        host.show(pref);
        host.click();
        // The field opens with the stored default.
        assertEquals("3", edit().getText().toString());
        // Because the minimum is below zero, the field also accepts a sign.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, edit().getInputType());
        // 7.9 is cut to 7, not rounded to 8.
        enter("7.9");
        assertEquals(7, prefs.getInt("k", 0));
        // A summary declared in XML stays instead of showing the value.
        assertEquals("Count", pref.getSummary());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dipShowsPixelsAndStoresDips() {
        DipPreference pref = new DipPreference(host, attrs(android.R.attr.defaultValue, "10.0").build());
        pref.init(0, 100, 5);
        host.show(pref);
        // xhdpi has 2 pixels per dip, so the stored 10 dip is shown as 20 pixels.
        assertEquals("20 ", pref.getSummary());
        host.click();
        // Input is taken in pixels: 30 px / 2 = 15 dip is stored.
        enter("30");
        assertEquals(15f, prefs.getFloat("k", 0), 0);
    }
}
