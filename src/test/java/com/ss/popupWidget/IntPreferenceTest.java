/*
 * Builds an IntPreference by hand inside SettingsActivity's preference screen, with 20 stored
 * under key "n". The test then works the row view this preference returns: it reads the seek bar
 * and labels, moves the bar, and enters text in the dialog that a click on the row opens. Helpers
 * read back the text shown, the seek progress and the stored value, so each step can be checked in
 * all three places.
 */
package com.ss.popupWidget;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's IntPreference, a seek-bar row (-50 to 50 in 10 steps here) whose click opens a
 * dialog for an exact value.
 */
@RunWith(RobolectricTestRunner.class)
public class IntPreferenceTest {
    private IntPreference preference;
    private View row;

    @Before
    public void showRow() {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Stored before the preference is created so the row opens showing 20.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("n", 20).apply();
        preference = new IntPreference(activity);
        preference.setKey("n");
        // As android:widgetLayout would give it in a preference screen.
        preference.setWidgetLayoutResource(R.layout.l_kit_int_pref_widtget);
        // Ten steps from -50 to 50 make each progress unit worth 10: progress p shows -50 + 10 p.
        preference.setValues(-50, 50, 10);
        activity.getPreferenceScreen().addPreference(preference);
        // getView with no view to reuse builds a fresh row; the tests work on this row, not one
        // taken from the list.
        row = preference.getView(null, activity.getListView());
    }

    private SeekBar seek() {
        return row.findViewById(R.id.seekValue);
    }

    private String shown() {
        return ((TextView) row.findViewById(R.id.textValue)).getText().toString();
    }

    private int kept() {
        // -1 is returned only when nothing is stored under "n".
        return preference.getSharedPreferences().getInt("n", -1);
    }

    /** Clicks the row, types text in the dialog and presses OK; returns the text it opened with. */
    private String enter(String text) {
        row.performClick();
        // The dialog the row click just showed.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final EditText edit = dialog.findViewById(R.id.editInt);
        // The text the dialog opened with, checked against the last kept value.
        final String opened = edit.getText().toString();
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work after OK run before the row and stored value are checked.
        ShadowLooper.idleMainLooper();
        return opened;
    }

    @Test
    public void seekBarRowAndExactValue() {
        assertEquals(10, seek().getMax());
        // 20 maps to (20 + 50) / 10 = 7.
        assertEquals(7, seek().getProgress());
        assertEquals("20", shown());
        assertEquals("-50", ((TextView) row.findViewById(R.id.textMin)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.textMax)).getText().toString());
        // A drag shows and, when it ends, keeps the value of its step.
        seek().setProgress(3);
        assertEquals("-20", shown());
        // Called directly as the end of a drag, which is when the value is stored.
        preference.onStopTrackingTouch(seek());
        assertEquals(-20, kept());
        assertEquals("-20", enter("35"));
        assertEquals(35, kept());
        assertEquals("35", shown());
        // 35 gives (35 + 50) / 10 = 8.5, and the bar is expected at 8.
        assertEquals(8, seek().getProgress());
    }

    // Error paths: a value out of range, even of int's, is clamped; an empty one or a lone sign
    // counts as 0.
    @Test
    public void dialogClampsAndTakesEmptyAsZero() {
        enter("150");
        assertEquals(50, kept());
        assertEquals("50", shown());
        // 50, the top of the range, sits at the last step, 10.
        assertEquals(10, seek().getProgress());
        enter("-80");
        assertEquals(-50, kept());
        enter("");
        assertEquals(0, kept());
        // 0 is the middle of the range, step 5.
        assertEquals(5, seek().getProgress());
        // Larger than Integer.MAX_VALUE (2147483647), yet still clamped to 50 rather than failing.
        enter("99999999999");
        assertEquals(50, kept());
        enter("-");
        assertEquals(0, kept());
    }
}
