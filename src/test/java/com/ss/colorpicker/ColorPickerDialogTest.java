/*
 * Robolectric tests of ColorPickerDialog through its views: typing hex into the ARGB field,
 * tapping the colour field, hue bar and opacity bar, and picking a recent colour. OK passes the
 * colour to the listener, collected in picked, and saves it at the front of a JSON list of recent
 * colours in the default SharedPreferences under ColorPicker.recent.
 */
package com.ss.colorpicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    private static final String RECENT = "ColorPicker.recent";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    private final List<Integer> picked = new ArrayList<>();
    private ColorPickerDialog dialog;

    /** Shows the dialog and returns its hex field. */
    private TextView show(int color) {
        dialog = new ColorPickerDialog(activity, picked::add, color);
        dialog.show();
        // Idles the main looper so pending layout and posted work finish before the test reads
        // views or taps them by size.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) dialog.findViewById(R.id.editARGB);
    }

    private void ok() {
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private View recent(int i) {
        return ((ViewGroup) dialog.findViewById(R.id.layoutRecent)).getChildAt(i);
    }

    /** The view that the dialog put in the frame. */
    private View inFrame(int frameId) {
        return ((ViewGroup) dialog.findViewById(frameId)).getChildAt(0);
    }

    /** Taps the view in the frame at fractions of its size. */
    private void tap(int frameId, float fx, float fy) {
        View v = inFrame(frameId);
        // Down then up at one point in the view's own coordinates; a fraction of 1 lands on the
        // far edge itself.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0));
    }

    @Test
    public void typedColourGoesToTheListenerAndTheRecents() {
        TextView hex = show(0xFF0000FF);
        hex.setText("12G");
        // The field keeps only hex digits, so the G is dropped and 12 remains.
        assertEquals("12", hex.getText().toString());
        hex.setText("FF00FF00");
        ok();
        // The recents list now holds just this colour, written as a signed decimal int.
        assertEquals("[" + 0xFF00FF00 + "]", prefs.getString(RECENT, null));
        // short text has no alpha, and empty text keeps the colour
        show(0).setText("FF0000");
        ok();
        show(0xFF112233).setText("");
        ok();
        // Six digits carry no alpha, so FF0000 yields 0x00FF0000, and empty text returns the
        // colour the dialog opened with.
        assertEquals(List.of(0xFF00FF00, 0x00FF0000, 0xFF112233), picked);
    }

    @Test
    public void fieldHueAndOpacityPickTheColour() {
        TextView hex = show(0x80FF0000);
        // The top left corner of the field is white.
        tap(R.id.frameColorField, 0, 0);
        assertEquals("80FFFFFF", hex.getText().toString());
        // The bottom row is black whatever the horizontal position; the alpha 80 of the start
        // colour is kept throughout.
        tap(R.id.frameColorField, 0.5f, 1);
        assertEquals("80000000", hex.getText().toString());
        // the top right corner has the hue's own colour
        tap(R.id.frameColorField, 1, 0);
        tap(R.id.frameHueBar, 0.5f, 0.5f);
        // With the field at its top right corner, tapping the hue bar's centre shows 00FCFF, still
        // at alpha 80.
        assertEquals("8000FCFF", hex.getText().toString());
        tap(R.id.frameOpacityBar, 0.5f, 1);
        ok();
        // A tap at the bottom of the opacity bar gives full alpha, so the listener gets
        // 0xFF00FCFF.
        assertEquals(List.of(0xFF00FCFF), picked);
    }

    /** The hue bar runs along its long side, so taps near its two ends give two hues. */
    @Test
    public void theEndsOfTheHueBarGiveTwoHues() {
        TextView hex = show(0xFFFF0000);
        View bar = inFrame(R.id.frameHueBar);
        // The bar may lie either way in the layout, so the test taps along whichever side is
        // longer.
        boolean wide = bar.getWidth() > bar.getHeight();
        tap(R.id.frameHueBar, wide ? 0.1f : 0.5f, wide ? 0.5f : 0.1f);
        String first = hex.getText().toString();
        tap(R.id.frameHueBar, wide ? 0.9f : 0.5f, wide ? 0.5f : 0.9f);
        // Only a difference is required, not any particular hue.
        assertNotEquals(first, hex.getText().toString());
    }

    @Test
    public void recentColoursArePickedAndKeptNewestFirst() {
        // Ten stored colours, 0 to 9, oldest last.
        prefs.edit().putString(RECENT, "[0,1,2,3,4,5,6,7,8,9]").commit();
        TextView hex = show(10);
        recent(3).performClick();
        // Recent index 3 holds 3, shown as 00000003.
        assertEquals("00000003", hex.getText().toString());
        ok();
        // Picking a colour already in the list moves it to the front without a duplicate.
        assertEquals("[3,0,1,2,4,5,6,7,8,9]", prefs.getString(RECENT, null));
        show(10);
        ok();
        // A new colour 10 goes in front and the last, 9, falls off, so at most ten are kept.
        assertEquals("[10,3,0,1,2,4,5,6,7,8]", prefs.getString(RECENT, null));
    }
}
