/*
 * Shows a ListPreference's entries as a single-choice dialog and, on a positive close, writes the
 * chosen index back as the preference's value. onCreate loads the current index, the entries and
 * the entry values, either from the preference or from saved state. onPrepareDialogBuilder builds
 * the list from them. onDialogClosed stores the result and notifies the optional listener. The
 * index field is shared by these steps and saved across recreation.
 */
package com.talvarex.evrorex.views;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ListPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
	int index;
	private OnValueChangedListener listener;
	private String key;

	private ListPreference getListPreference() {
		return (ListPreference) getPreference();
	}

	@Override
	public void onDialogClosed(boolean b) {
		if (b) {
			// The stored value is the index as text, not the entry value, so choosing the third
			// row stores "2".
			getListPreference().setValue(index + "");
		}
		if (listener != null) {
			listener.onValueChanged(key, b, index);
		}
	}
	
	public interface OnValueChangedListener {
		public void onValueChanged(String key, boolean isSetToNewValue, int i);
	}

	private CharSequence[] entries;
	private CharSequence[] entryValues;

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (entries == null || entryValues == null) {
			throw new IllegalStateException(
					"ConfirmationListPreference requires an entries array and an entryValues array.");
		}

		ListPreference lp = getListPreference();
		// findIndexOfValue returns -1 when the current value matches no entry, and then no row is
		// checked.
		index = lp.findIndexOfValue(lp.getValue());
		builder.setSingleChoiceItems(entries, index,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						index = i;
						// -1 is the positive button's id. Passing it makes the base class report a
						// positive close, so onDialogClosed receives true and saves the new index.
						ListPreferenceDialogFragment.this.onClick(dialog, -1);
						if (index >= 0 && entryValues != null) {
							String value = entryValues[index].toString();
							// The change listener receives the entry value here, while the value
							// written on close is the index.
							getListPreference().callChangeListener(value);
						}
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Ok", this);
		builder.setNegativeButton("Cancel", this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start the values come from the preference. A recreated fragment reads the
		// three values saved below, with index defaulting to 0.
		if (savedInstanceState == null) {
			ListPreference lp = getListPreference();

			if (lp.getEntries() == null || lp.getEntryValues() == null) {
				throw new IllegalStateException(
						"ListPreference requires an entries array and an entryValues array.");
			}

			index = lp.findIndexOfValue(lp.getValue());
			entries = lp.getEntries();
			entryValues = lp.getEntryValues();

		} else {
			index = savedInstanceState.getInt(
					"EvrorexListPreferenceDialogFragmentCompat.index", 0);
			entries = savedInstanceState
					.getCharSequenceArray("EvrorexListPreferenceDialogFragmentCompat.entries");
			entryValues = savedInstanceState
					.getCharSequenceArray("EvrorexListPreferenceDialogFragmentCompat.entryValues");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("EvrorexListPreferenceDialogFragmentCompat.index",
				index);
		outState.putCharSequenceArray(
				"EvrorexListPreferenceDialogFragmentCompat.entries", entries);
		outState.putCharSequenceArray(
				"EvrorexListPreferenceDialogFragmentCompat.entryValues",
				entryValues);
	}

	public ListPreferenceDialogFragment() {
	}
	
	/**
	 * A fragment rebuilt through the empty constructor has a null listener and key, so
	 * onDialogClosed skips the callback.
	 */
	public ListPreferenceDialogFragment(OnValueChangedListener listener, String key) {
		this.listener = listener;
		this.key = key;
	}
}
