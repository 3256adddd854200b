/*
 * Preference that edits a single string in a dialog and shows it as its summary. A click inflates
 * an edit field filled with the persisted string and the XML hint attribute; OK persists the text
 * and refreshes the summary. When nothing is stored, the summary falls back to the one captured at
 * construction.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.view.R;

public abstract class EditTextPreference extends Preference {

	/**
	 * Field initializers run after the superclass constructor, so this holds the summary read from
	 * XML and serves as the fallback.
	 */
	private CharSequence summary = getSummary();
	private CharSequence hint;
	
	public EditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs must be non-null here, unlike the null check in the number preferences.
		for (int i = 0; i < attrs.getAttributeCount(); i++)
			if (attrs.getAttributeName(i).equals("hint")) {
				hint = attrs.getAttributeValue(i);
				break;
			}
	}
	
	protected void onBindView (View view) {
		super.onBindView(view);
		update();
	}
	
	protected Context getThemeContext() {
		return getContext();
	}
	
	protected AlertDialog.Builder getAlertDialogBuilder(CharSequence title, View view) {
		return new AlertDialog.Builder(getContext())
				.setTitle(title).setView(view);
	}
	
	@Override
	protected void onClick() {
		View view = View.inflate(getThemeContext(), R.layout.l_kit_dlg_edit_text, null);
		final EditText editValue = view.findViewById(R.id.editValue);
		editValue.setText(getPersistedString(null));
		editValue.setHint(hint);
		AlertDialog.Builder builder = getAlertDialogBuilder(getTitle(), view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editValue.getText().toString();
				// An empty entry is stored as null, so update shows the original summary again.
				persistString(value.length() == 0 ? null : value);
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
	
	protected void update() {
		String value = getPersistedString(null);
		if (value != null) setSummary(value);
		else setSummary(summary);		
	}
	
}
