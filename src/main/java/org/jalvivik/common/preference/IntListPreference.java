package org.jalvivik.common.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose values are numbers, stored as an int for readers that read an int.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultValue) {
		return Integer.toString(getPersistedInt(defaultValue == null ? 0 : Integer.parseInt(defaultValue)));
	}
}
