/*
 * Robolectric test of ColorPreference: its row shows a swatch of the current colour, and a click
 * opens a ColorPickerDialog whose OK stores the colour as an int under the key and refreshes the
 * swatch.
 */
package com.ss.colorpicker;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.*;

import com.ss.utils.PreferenceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {
    private final PreferenceHost host = PreferenceHost.start();

    private int swatch() {
        // Reads the colour of the ColorDrawable in the preview image of the preference's row.
        return ((ColorDrawable) ((ImageView) host.row().findViewById(R.id.preview)).getDrawable()).getColor();
    }

    @Test
    public void swatchShowsTheDefaultThenThePickedColour() {
        // Robolectric's attribute builder makes a number of "#AARRGGBB", so a colour name stands in
        host.show(new ColorPreference(host, Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "c")
                .addAttribute(android.R.attr.defaultValue, "teal").build()));
        // The name teal resolves to 0xFF008080, shown as the default before anything is stored.
        assertEquals(0xFF008080, swatch());
        host.click();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        TextView hex = (TextView) dialog.findViewById(R.id.editARGB);
        // The dialog opens on the preference's current colour.
        assertEquals("FF008080", hex.getText().toString());
        hex.setText("FF445566");
        dialog.findViewById(R.id.btnOk).performClick();
        // OK both stores the colour under key c in the default SharedPreferences and updates the
        // swatch.
        assertEquals(0xFF445566, PreferenceManager.getDefaultSharedPreferences(host).getInt("c", 0));
        assertEquals(0xFF445566, swatch());
    }
}
