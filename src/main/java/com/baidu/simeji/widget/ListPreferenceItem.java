/*
 * Preference row that opens a list dialog and stores the chosen entry value as a string. Entries,
 * entry values and the default come from the ListPreference styleable. Attaching to the hierarchy
 * loads the stored value, or the default. A click shows a dialog built once and reused, whose
 * adapter marks the row matching selectedValue. Picking a row stores the value at the same
 * position; the dialog_middle button restores the default, and any handled click closes the
 * dialog.
 */
package com.baidu.simeji.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.keyboard.lezhuan.R;

import app.theme.DialogBuilder;

public class ListPreferenceItem extends PreferenceItem implements View.OnClickListener, AdapterView.OnItemClickListener {

	private CharSequence selectedValue;
	private CharSequence defaultValue;
	private CharSequence[] entries;
	private CharSequence[] entryValues;
	/**
	 * Built on first click and kept, so later clicks show the same instance.
	 */
	private Dialog dialog;

	public ListPreferenceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
		entries = a.getTextArray(0);
		entryValues = a.getTextArray(1);
		defaultValue = a.getText(2);
		a.recycle();
	}

	public ListPreferenceItem(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		// The default value attribute is optional and is converted with toString here when set.
		selectedValue = getPersistedString(defaultValue == null ? null : defaultValue.toString());
	}

	@Override
	protected void onClick() {
		showDialog();
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = createDialog();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private Dialog createDialog() {
		Context context = getContext();
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(getTitle());
		// Without entries, the dialog has only the title and the click listener.
		if (entries != null) {
			ListItemAdapter<CharSequence> adapter = new ListItemAdapter<CharSequence>(getContext(), R.layout.pref_item_simeji_list_item, android.R.id.text1, entries);
			builder.setAdapter(adapter);
			builder.setOnItemClickListener(this);
		}
		// The item itself is passed here; onClick(View) handles the clicks by view id.
		builder.setCancelListener(this);
		return builder.create();
	}

	public void setSelectedValue(CharSequence selectedValue) {
		this.selectedValue = selectedValue;
		// String.valueOf turns a null value into the text "null" before it is stored.
		persistString(String.valueOf(selectedValue));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_middle) {
			setSelectedValue(defaultValue);
		}
		dismissDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes entryValues, so entries and entryValues must match in order and
		// length.
		setSelectedValue(entryValues[position]);
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public int findValueIndex(CharSequence val) {
		if (val != null && entryValues != null) {
			// Scans from the end, so with duplicate values the last match wins; returns -1 for a
			// null value, no values or no match.
			for (int i = entryValues.length - 1; i >= 0; --i) {
				if (entryValues[i].equals(val)) {
					return i;
				}
			}
		}
		return -1;
	}

	public CharSequence getSelectedValue() {
		return selectedValue;
	}

	/**
	 * Inner class, so each getView reads the current selectedValue and the mark follows the latest
	 * choice.
	 */
	public class ListItemAdapter<T> extends ArrayAdapter<T> {

		public ListItemAdapter(Context context, int resource, int resourceId, T[] objects) {
			super(context, resource, resourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				View checkbox = view.findViewById(android.R.id.checkbox);
				// The item layout must contain android.R.id.checkbox, since the result is used
				// without a null check.
				checkbox.setSelected(position == findValueIndex(selectedValue));
			}
			return view;
		}

	}

}
