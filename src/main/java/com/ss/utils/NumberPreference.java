/*
 * Edits a single number through a dialog that pairs a text field with a Tuner slider, each
 * updating the other as the user types or drags. Subclasses store the number through getValue and
 * onValueChanged; OK clamps the entry to the range before committing it and refreshes the summary.
 * init sets the range and slider step. Unless a summary was given in the attributes, the summary
 * shows the value followed by getUnit().
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.view.R;
import com.ss.view.Tuner;

public abstract class NumberPreference extends Preference {
	private int lower;
	private int upper = 100;
	private int interval = 5;
	private boolean hasTextSummary;

	public NumberPreference(Context context) {
		super(context);
	}

	public NumberPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor can detect a summary from attributes, so with the one-argument
		// constructor the summary is always generated.
		hasTextSummary = !TextUtils.isEmpty(getSummary());
	}

	public static String floatToString(float f) {
		// Whole values print without a fraction: 3.0 gives "3", 2.5 gives "2.5".
		int i = (int) f;
		return (i == f) ? Integer.toString(i) : Float.toString(f);
	}

	/**
	 * Empty text, or text that does not parse such as "-", gives 0.
	 */
	public static float parseFloat(String s) {
		try {
			return TextUtils.isEmpty(s) ? 0 : Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected AlertDialog.Builder getAlertDialogBuilder(CharSequence title, View content) {
		return new AlertDialog.Builder(getContext()).setTitle(title).setView(content);
	}

	protected int getInterval() {
		return interval;
	}

	protected int getLower() {
		return lower;
	}

	protected Context getThemeContext() {
		return getContext();
	}

	protected String getUnit() {
		return "";
	}

	protected int getUpper() {
		return upper;
	}

	protected abstract float getValue();

	public void init(int lower, int upper, int interval) {
		this.lower = lower;
		this.upper = upper;
		// A step of zero or less is derived from the range as one twentieth of it. Range 0..140
		// gives 7, capped to 5. Range 0..700 gives 35, cut to 30. A range under 20 gives 1.
		if (interval <= 0) {
			interval = (upper - lower) / 20;
			if (interval <= 0) interval = 1;
			else if (interval < 10) {
				if (interval > 5) interval = 5;
			} else {
				// For steps of 10 or more, this removes the remainder above the nearest lower
				// multiple of ten: 35 minus 35 % 30 gives 30, and 125 minus 125 % 120 gives 120.
				interval -= interval % (interval / 10 * 10);
			}
		}
		this.interval = interval;
	}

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
		View content = View.inflate(getThemeContext(), R.layout.l_kit_dlg_edit_number, null);
		EditText et = content.findViewById(R.id.editValue);
		if (integerOnly()) et.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (getLower() < 0) {
			// The signed flag is added only when the range reaches below zero, so the keyboard
			// offers a minus key.
			et.setInputType(et.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		et.setText(floatToString(getValue()));
		final Tuner tuner = content.findViewById(R.id.tuner);
		tuner.setRange(getLower(), getUpper(), getInterval());
		tuner.setPosition(getValue());
		tuner.setOnClickListener(null);
		tuner.setClickable(false);
		final Tuner.OnPositionChangeListener l = new Tuner.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(Tuner tuner, float position) {
				et.setText(floatToString(position));
			}
		};
		tuner.setOnPositionChangeListener(l);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The tuner's listener is detached while it is moved, so its callback cannot
				// rewrite the text the user is typing and start a loop.
				tuner.setOnPositionChangeListener(null);
				try {
					tuner.setPosition(Float.parseFloat(s.toString()));
				} catch (Exception e) {
					// Text that does not parse moves the slider to the lower bound, but the text
					// itself is kept.
					tuner.setPosition(getLower());
				}
				tuner.setOnPositionChangeListener(l);
			}
		});
		AlertDialog.Builder builder = getAlertDialogBuilder(getTitle(), content);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = et.getText().toString();
				// An empty field, or one that does not parse such as "-", commits 0, and the
				// result is clamped to [lower, upper]. With 10..100, empty gives 10 and 250 gives
				// 100.
				onValueChanged(Math.min(getUpper(), Math.max(getLower(), parseFloat(s))));
				update();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		update();
		return super.onCreateView(parent);
	}

	protected abstract void onValueChanged(float newValue);

	protected void update() {
		if (!hasTextSummary) {
			// With a value of 5 and unit "%", the summary reads "5 %".
			setSummary(floatToString(getValue()) + " " + getUnit());
		}
	}
}
