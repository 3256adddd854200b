/*
 * Shows an integer setting as a seek bar with the current value and the range ends beside it, and
 * saves the value when a drag ends. Tapping the row opens a dialog for typing an exact number,
 * which updates the bar, the label and the stored value. The stored value, bar position and label
 * are converted into each other using minValue, maxValue and step, so setValues must run before
 * onCreateView reads them.
 */
package com.ss.popupWidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class IntPreference extends Preference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public IntPreference(Context context) {

        super(context);
    }

    /***
     *
     * Constructor to initialize preference
     *
     * @param context - context
     * @param attrs - attrs
     */

    public IntPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Scans the XML attributes by name for defaultValue; if none is found the field keeps 0,
        // and an unreadable value also yields 0.
        for (int i=0; i<attrs.getAttributeCount(); i++) if ( attrs.getAttributeName(i).equals("defaultValue")) {
            defaultValue = attrs.getAttributeIntValue(i, 0);
            break;
        }
    }

    /***
     *
     * Constructor to initialize preference
     *
     * @param context - context
     * @param attrs - attrs
     * @param defStyle - style
     */

    public IntPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i=0; i<attrs.getAttributeCount(); i++) if ( attrs.getAttributeName(i).equals("defaultValue")) {
            defaultValue = attrs.getAttributeIntValue(i, 0);
            break;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // Closes an open input dialog before state is saved and drops the reference, so the dialog
        // is not shown again afterwards.
        if ( dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            dlg = null;
        }
        return super.onSaveInstanceState();
    }

    /***
     *
     * Sets minimum and maximum values for preference
     *
     * @param minValue - minimum
     * @param maxValue - maximum
     * @param step - step
     */

    public void setValues ( final int minValue, final int maxValue, final int step ) {

        // The step is the seek bar's maximum, not a value increment: with 0, 100 and 10 the bar
        // has 11 positions, each worth 10 units.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step     = step;
        return;
    }

    @Override

    public void setDefaultValue ( final Object defaultValue ) {

        // The cast throws ClassCastException for anything that is not an Integer.
        this.defaultValue = (Integer) defaultValue;
        super.setDefaultValue(defaultValue);
    }

    @Override
    protected View onCreateView ( final ViewGroup parent ) {

        final ViewGroup view = (ViewGroup) super.onCreateView(parent);
        valueText = view.findViewById(R.id.textValue);
        minText   = view.findViewById(R.id.textMin);
        maxText   = view.findViewById(R.id.textMax);
        valueSeek = view.findViewById(R.id.seekValue);
        final int initialValue = getPersistedInt(defaultValue);
        valueSeek.setMax((int) step);
        // Maps the stored value onto the bar: with 35 in 0..100 and step 10, this gives 0.35 * 10
        // = 3.5, truncated to position 3, while the label still shows the exact 35.
        valueSeek.setProgress((int)(((double) getPersistedInt(initialValue) - minValue ) / (maxValue - minValue) * step));
        valueText.setText(Integer.toString(getPersistedInt(initialValue)));
        minText.setText(Integer.toString(minValue));
        maxText.setText(Integer.toString(maxValue));
        valueSeek.setOnSeekBarChangeListener(this);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged ( final SeekBar seek, final int progress, final boolean fromUser ) {

        // Runs for every progress change, including those made in code, so the label follows the
        // bar: position 3 gives 0 + 100 * 3 / 10 = 30.
        valueText.setText(Integer.toString((int)(minValue + (maxValue - minValue) * progress / step)));
    }

    @Override
    public void onStartTrackingTouch ( final SeekBar seek ) {

    }

    @Override
    public void onStopTrackingTouch ( final SeekBar seek ) {

        // Saves only when the drag ends, so values set by dragging are always on the grid, such as
        // 30 or 40 but never 35.
        persistInt((int)(minValue + valueSeek.getProgress() * ( maxValue - minValue ) / step ));
    }

    @Override
    public void onClick ( final View v ) {

        final View layout = View.inflate(getContext(),R.layout.int_input_dlg,null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(layout);
        // Older platform versions need the inverted background so the dialog's input stays
        // readable.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.titleInputInt);
        final EditText editValue = layout.findViewById(R.id.editInt);
        // Starts the field with the value currently shown, not the stored value.
        editValue.setText(valueText.getText());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                String value = editValue.getText().toString();
                if ( value.length() == 0 ) value = "0";
                // Empty input, or a lone sign, counts as 0, and the result is clamped into
                // minValue..maxValue, so 150 becomes 100, as does a number past the int range.
                double d;
                try {
                    d = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    d = 0;
                }
                final int i = (int) Math.max(minValue,
                        Math.min(d, maxValue));
                valueSeek.setProgress((int) (((double) i - minValue) / (maxValue - minValue) * step));
                valueText.setText(Integer.toString(i));
                persistInt(i);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Keeps the dialog so that onSaveInstanceState can dismiss it.
        dlg = builder.create();
        dlg.show();
    }

    /**
     * A double, so the conversions between value and position use floating-point division.
     */
    private double step = 10.0;                          // Step

    private int minValue     = 0;                        // Minimum value
    private int maxValue     = 100;                      // Maximum value
    /**
     * Used when nothing has been stored yet.
     */
    private int defaultValue = 0;                        // Default

    private SeekBar  valueSeek;                          // Item's seek
    private Dialog   dlg;                                // Input dialog
    private TextView valueText;                          // Item's text
    private TextView minText;                            // Min value text
    private TextView maxText;                            // Max value text
}
