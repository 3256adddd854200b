/*
 * Stores an integer setting shown as a preference row with a seek bar, min and max labels and a
 * value label. Tapping the row opens a dialog for typing an exact number. The bar has step
 * positions, each worth (max - min) / step units, so dragging picks coarse values while the dialog
 * can store any value in range. The value is persisted when a drag ends or OK is pressed.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.view.R;

public class IntPreference extends Preference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private SeekBar valueSeek;
	private TextView valueText;
	private TextView minText;
	private TextView maxText;
	private int defaultValue = 0, minValue = 0, maxValue = 100;
	private double step = 10;
	private Dialog dlg;

	public IntPreference(Context context) {
		super(context);
		onCreate(context, null);
	}

	public IntPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context, attrs);
	}

	public IntPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context, attrs);
	}

	/**
	 * Only the first attribute named defaultValue is read, as an int falling back to 0.
	 */
	private void onCreate(Context context, AttributeSet attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); ++i) {
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defaultValue = attrs.getAttributeIntValue(i, 0);
					break;
				}
			}
		}

		setWidgetLayoutResource(R.layout.l_kit_int_pref_widtget);
	}

	public void onClick(View view) {
		View v = View.inflate(getContext(), R.layout.l_kit_dlg_int_input, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(v);
		builder.setTitle(getTitle());
		final EditText editValue = v.findViewById(R.id.editValue);
		editValue.setText(valueText.getText());
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = editValue.getText().toString();
				// Empty input, or a lone sign, counts as 0 and is then raised to minValue by the
				// clamp; a number past the int range is clamped too.
				if (text.length() == 0) {
					text = "0";
				}
				double n;
				try {
					n = Double.parseDouble(text);
				} catch (NumberFormatException e) {
					n = 0;
				}
				// The cast truncates, so with range 0..100 an entry of 42.7 stores 42 and 150
				// stores 100.
				int res = (int) Math.max(minValue, Math.min(n, maxValue));
				// The bar snaps down: 42 with step 10 gives 4.2, so progress 4, while the label
				// keeps 42.
				valueSeek.setProgress((int) ((res - minValue) / (double) (maxValue - minValue) * step));
				valueText.setText(Integer.toString(res));
				persistInt(res);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		this.dlg = builder.create();
		this.dlg.show();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		ViewGroup root = (ViewGroup) super.onCreateView(parent);
		valueText = root.findViewById(R.id.textValue);
		minText = root.findViewById(R.id.textMin);
		maxText = root.findViewById(R.id.textMax);
		valueSeek = root.findViewById(R.id.seekValue);

		int v = getPersistedInt(defaultValue);

		valueSeek.setMax((int) step);
		valueSeek.setProgress((int) ((getPersistedInt(v) - minValue) / (double) (maxValue - minValue) * step));
		valueText.setText(Integer.toString(getPersistedInt(v)));
		minText.setText(Integer.toString(minValue));
		maxText.setText(Integer.toString(maxValue));

		// The listener is attached after the initial progress is set, so the label shows the exact
		// stored number rather than one rounded to a bar position.
		valueSeek.setOnSeekBarChangeListener(this);
		root.setOnClickListener(this);
		return root;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps a position back to a value: with range 0..100 and step 10, progress 3 shows 30;
		// nothing is persisted mid-drag.
		valueText.setText(Integer.toString((int) (minValue + progress * (maxValue - minValue) / step)));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// An open dialog is dismissed, not saved, so unconfirmed typed text is dropped.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
			dlg = null;
		}
		return super.onSaveInstanceState();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		persistInt((int) (minValue + valueSeek.getProgress() * (maxValue - minValue) / step));
	}

	@Override
	public void setDefaultValue(Object value) {
		defaultValue = (Integer) value;
		super.setDefaultValue(value);
	}

	public void setValues(int min, int max, int count) {
		this.minValue = min;
		this.maxValue = max;
		// For example, setValues(0, 100, 20) gives step 5.0: five bar positions, each worth 20.
		// The bar's max is set from step in onCreateView, so this should run before the view is
		// created.
		this.step = (max - min) / (float) count;
	}

	public void update() {
		if (valueSeek != null) {
			// The listener is removed while progress is set so onProgressChanged cannot replace
			// the exact label with a rounded one.
			valueSeek.setOnSeekBarChangeListener(null);
			valueSeek.setProgress((int) ((getPersistedInt(defaultValue) - minValue) / (double) (maxValue - minValue) * step));
			valueSeek.setOnSeekBarChangeListener(this);
			valueText.setText(Integer.toString(getPersistedInt(defaultValue)));
		}
	}
}
