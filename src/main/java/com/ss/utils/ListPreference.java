/*
 * Extends the platform ListPreference so its summary shows the label of the stored value, and can
 * replace the stock dialog with a list of radio rows. update looks the persisted value up in
 * entryValues; it runs on view creation, on binding, on a confirmed close and on a row click. When
 * createCustomDialogView returns true, the constructor removes the title and the OK button,
 * onPrepareDialogBuilder skips the stock list, and onCreateDialogView builds the list and passes
 * it to getCustomDialogView.
 */
package com.ss.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ss.view.R;

public class ListPreference extends android.preference.ListPreference {
	
	/**
	 * Raw defaultValue from XML, used by update when nothing is persisted.
	 */
	private String defValue;
	/**
	 * Summary as set at construction, restored when no value can be shown.
	 */
	private CharSequence summary;

	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		retrieveDefaultValue(attrs);
		summary = getSummary();
		if (createCustomDialogView()) {
			setDialogTitle(null);
			setPositiveButtonText(null);
		}
	}
	
	private void retrieveDefaultValue(AttributeSet attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defValue = attrs.getAttributeValue(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Customizable List Preference 를 위한 옵션이다.
	 * 
	 * <p>
	 * true 를 리턴하면 대화상자 제목과 확인 버튼을 없애고
	 * getCustomDialogView 에서 만든 View 를 대화상자 View 로 사용한다.
	 */
	protected boolean createCustomDialogView() { 
		return false; 
	}
	
	/**
	 * Receives the title and the padded list frame; whatever it returns becomes the dialog
	 * content.
	 */
	protected View getCustomDialogView(CharSequence title, View titleLess) { 
		return null; 
	}

	/**
	 * 대화상자 View 를 만들 때 사용할 컨텍스트를 리턴한다.
	 */
	protected Context getThemeContext() {
		return getContext();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		update();
	}

	@Override
	protected View onCreateDialogView() {

		if (createCustomDialogView()) {

			Context context = getThemeContext(); 
			final CharSequence[] entries = getEntries();
			final CharSequence[] entryValues = getEntryValues();
			ListView listView = new ListView(context);
			listView.setId(android.R.id.list);
			listView.setDividerHeight(0);
			listView.setVerticalFadingEdgeEnabled(true);
			listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			ArrayAdapter<CharSequence> adapter;
			// Rows are built in code rather than from a layout id, which is why the resource is 0.
			// Recycled rows keep their hidden icon and only get new text.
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
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a row closes the dialog and, if the change listener agrees, sets the
					// value at once, with no confirm step.
					getDialog().dismiss();
					String value = entryValues[position].toString();
					if (callChangeListener(value)) setValue(value);
					update();
				}
			});
			
			// Single choice mode makes the ListView call setChecked on the CheckableItemView rows,
			// and that drives their radio buttons.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			int pos = -1;
			// Preselection uses only the persisted value, so the XML default is not checked when
			// nothing is stored yet.
			String value = getPersistedString(null);
			if (value != null) {
				for (int i = 0; i < entryValues.length; i++) {
					if (TextUtils.equals(entryValues[i], value)) {
						pos = i;
						break;
					}
				}
			}
			
			if (pos >= 0) {
				listView.setItemChecked(pos, true);
			}

			Resources resources = context.getResources();
			int padding = resources.getDimensionPixelSize(R.dimen.l_kit_dlg_padding);
			FrameLayout frame = new FrameLayout(getContext());
			frame.setPadding(padding, padding, padding, 0);
			frame.addView(listView);

			return getCustomDialogView(getTitle(), frame);
		}
		
		return super.onCreateDialogView();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		update();
		return super.onCreateView(parent);
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) update();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (!createCustomDialogView()) {
			super.onPrepareDialogBuilder(builder);
		}
	}

	/**
	 * Sets the summary to the label of the entry whose value matches the stored one. For example,
	 * entryValues {"a","b"}, entries {"Alpha","Beta"} and a stored "b" give "Beta". With no
	 * entryValues or no value it restores the original summary. A value not in the list leaves the
	 * summary as it was.
	 */
	protected void update() {

		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		String value = getPersistedString(defValue);

		if (entryValues != null && value != null) {
			for (int i = 0; i < entryValues.length; i++) {
				if (TextUtils.equals(entryValues[i], value)) {
					setSummary(entries[i]);
					break;
				}
			}
		}
		else {
			setSummary(summary);
		}
	}

	/**
	 * Row view whose checked state is its radio button, so the ListView's choice mode can mark the
	 * selected row. The inflated child loses its side padding.
	 */
	private static class CheckableItemView extends FrameLayout implements Checkable {

		private RadioButton radioButton;

		public CheckableItemView(Context context) {
			super(context);
			View.inflate(context, R.layout.l_kit_item_icon_text, this);
			View child = getChildAt(0);
			child.setPadding(0, child.getPaddingTop(), 0, child.getPaddingBottom());
			radioButton = findViewById(R.id.radioButton1);
		}

		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}

		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
		}

		@Override
		public void toggle() {
			radioButton.toggle();
		}
	}
}
