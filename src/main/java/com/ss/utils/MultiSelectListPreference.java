/*
 * A list preference that lets several entries be chosen and stores the chosen entry values as a
 * JSON array string. onClick shows its own checkbox list in place of the stock dialog, preselects
 * the stored values and writes the checked ones back when OK is pressed. update then rebuilds the
 * summary from the stored array. getAlertDialogBuilder and getThemeContext let a subclass restyle
 * the dialog.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.view.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiSelectListPreference extends android.preference.ListPreference {
	
	/**
	 * Summary as set at construction, shown again when nothing is selected.
	 */
	private CharSequence summary;

	public MultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		summary = getSummary();
	}
	
	protected AlertDialog.Builder getAlertDialogBuilder(CharSequence title, View titleLess) {
		return new AlertDialog.Builder(getContext()).setTitle(title).setView(titleLess);
	}
	
	protected Context getThemeContext() {
		return getContext();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		update();
	}

	/**
	 * Builds and shows its own dialog instead of calling the base onClick.
	 */
	@Override
	protected void onClick() {

		Context context = getThemeContext(); 
		final CharSequence[] entries = getEntries();
		final CharSequence[] entryValues = getEntryValues();
		final ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setVerticalFadingEdgeEnabled(true);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		ArrayAdapter<CharSequence> adapter;
		adapter = new ArrayAdapter<CharSequence>(context, 0, entries) {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = new CheckableItemView(getContext());
					view.findViewById(R.id.icon).setVisibility(View.GONE);
				}
				((TextView) view.findViewById(R.id.text)).setText(entries[position]);
				return view;
			}
		};

		listView.setAdapter(adapter);
		// Multiple choice mode toggles each row on its own and calls setChecked on each
		// CheckableItemView.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		try {
			// When nothing is persisted the value reads as "[]", so no row starts checked.
			// Malformed JSON stops preselection at the point where parsing fails.
			JSONArray selected = new JSONArray(getPersistedString("[]"));
			for (int i = 0; i < entryValues.length; i++) {
				for (int j = 0; j < selected.length(); j++) {
					String value = selected.getString(j);
					if (TextUtils.equals(value, entryValues[i])) {
						listView.setItemChecked(i, true);
						break;
					}
				}
			}
		}
		catch (JSONException e) {
			
		}

		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.l_kit_dlg_padding);
		FrameLayout frame = new FrameLayout(getContext());
		frame.setPadding(padding, padding, padding, 0);
		frame.addView(listView);

		AlertDialog.Builder builder = getAlertDialogBuilder(getTitle(), frame);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Values are written in entry order, not in the order they were ticked,
						// and an empty selection is stored as "[]". Cancel persists nothing.
						JSONArray selected = new JSONArray();
						for (int i = 0; i < entryValues.length; i++) {
							if (listView.isItemChecked(i)) {
								selected.put(entryValues[i].toString());
							}
						}
						persistString(selected.toString());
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
	
	/**
	 * Joins the labels of the stored values with ", " in stored order. For example, ["b","a"] with
	 * entries Alpha and Beta gives "Beta, Alpha". Stored values not found in entryValues are
	 * skipped. An empty array or no entryValues restores the original summary, and unreadable JSON
	 * leaves the summary unchanged.
	 */
	protected void update() {

		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		
		try {
			JSONArray selected = new JSONArray(getPersistedString("[]"));
			StringBuilder text = new StringBuilder();
			if (entryValues != null && selected.length() > 0) {
				
				for (int i = 0; i < selected.length(); i++) {
						String value = selected.getString(i);
					
					for (int j = 0; j < entryValues.length; j++) {
						if (TextUtils.equals(entryValues[j], value)) {
							if (text.length() > 0) 
								text.append(", ");
							text.append(entries[j]);
						}
					}
				}
				
				setSummary(text.toString());
			}
			else {
				setSummary(summary);
			}
		}
		catch (JSONException e) {
			
		}
	}

	/**
	 * Row view whose checked state is its checkbox, so the ListView's choice mode can tick it. The
	 * inflated child loses its side padding.
	 */
	private static class CheckableItemView extends FrameLayout implements Checkable {

		private CheckBox checkBox;

		public CheckableItemView(Context context) {
			super(context);
			View.inflate(context, R.layout.l_kit_item_icon_text_check, this);
			View child = getChildAt(0);
			child.setPadding(0, child.getPaddingTop(), 0, child.getPaddingBottom());
			checkBox = findViewById(R.id.checkBox1);
		}

		@Override
		public boolean isChecked() {
			return checkBox.isChecked();
		}

		@Override
		public void setChecked(boolean checked) {
			checkBox.setChecked(checked);
		}

		@Override
		public void toggle() {
			checkBox.toggle();
		}
	}
}
