/*
 * Edits a bounded number through a dialog: a subclass supplies the range, step, current value and
 * what to do with a new value. Clicking opens a text field and a Tuner kept in sync both ways; OK
 * parses the text, clamps it to the range, hands the result to onValueChanged and refreshes the
 * summary from getValue.
 */
package com.ss.popupWidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.view.Tuner;

public abstract class NumberPreference extends Preference {

    public NumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getInterval();

    protected abstract int getLower();

    protected abstract int getUpper();

    protected abstract float getValue();

    /**
     * Subclasses override this to restrict the field to unsigned whole-number input; a negative
     * lower bound then adds the sign flag.
     */
    protected boolean integerOnly() {
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        update();
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        View layout = View.inflate(context, R.layout.dlg_edit_number, null);
        final EditText editValue = layout.findViewById(R.id.editValue);
        if (integerOnly()) {
            editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (getLower() < 0) {
            editValue.setInputType(editValue.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        editValue.setText(U.floatToString(getValue()));
        final Tuner tuner = layout.findViewById(R.id.tuner);
        tuner.setRange(getLower(), getUpper(), getInterval());
        tuner.setPosition(getValue());
        tuner.setPrimeColor(0xa0000000);
        tuner.setOnClickListener(null);
        tuner.setClickable(false);
        final Tuner.OnPositionChangeListener listener = new Tuner.OnPositionChangeListener() {

            @Override
            public void onPositionChanged(Tuner tuner, float position) {
                // Moving the Tuner rewrites the text, which in turn fires the text watcher below.
                editValue.setText(U.floatToString(position));
            }
        };
        tuner.setOnPositionChangeListener(listener);
        editValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position listener is detached while the text drives the Tuner; otherwise
                // setting the position would rewrite the text the user is typing from inside its
                // own change callback.
                tuner.setOnPositionChangeListener(null);
                try {
                    tuner.setPosition(Float.parseFloat(s.toString()));
                } catch (Exception e) {
                    // Unparseable text such as "-" or an empty field parks the Tuner at the lower
                    // bound but leaves the text as typed.
                    tuner.setPosition(getLower());
                }
                tuner.setOnPositionChangeListener(listener);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTitle().toString())
               .setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editValue.getText()
                                       .toString();
                // Empty text, or text that does not parse such as "-", counts as 0 before
                // clamping. With range 5 to 20, empty gives 5 and 25 gives 20.
                final float value = com.ss.utils.NumberPreference.parseFloat(text);
                // onValueChanged therefore only sees values from lower to upper inclusive.
                onValueChanged(Math.min(getUpper(), Math.max(getLower(), value)));
                // The summary is rebuilt from getValue, so it shows the new value only if
                // onValueChanged stored it.
                update();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Setting the summary before the view is created and again on every bind keeps it matching
        // getValue.
        update();
        return super.onCreateView(parent);
    }

    protected abstract void onValueChanged(float value);

    protected void update() {
        setSummary(U.floatToString(getValue()));
    }
}
