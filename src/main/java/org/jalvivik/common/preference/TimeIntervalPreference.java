/*
 * A preference that stores a time interval in milliseconds. Clicking it opens a keypad dialog with
 * this object as the listener. The dialog reports seconds to onIntervalSet, which saves the value
 * times 1000 and reformats the summary.
 */
package org.jalvivik.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.deskclock.IntervalKeypadDialog;
import com.android.deskclock.IntervalKeypadListener;

import unnamed.IntervalFormatter;

/**
 * Preference for picking a time interval.
 */
public class TimeIntervalPreference extends Preference implements IntervalKeypadListener {
	/** Context. */
	private Context context;

	public TimeIntervalPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPersistent(true);
	}

	/**
	 * Updates the summary text.
	 * 
	 * @param milliseconds
	 *            the interval in milliseconds
	 */
	private void updateSummary(int milliseconds) {
		setSummary(IntervalFormatter.format(milliseconds));
	}

	@Override
	public void onIntervalSet(int seconds) {
		// Stored in milliseconds, so 90 seconds is saved as 90000.
		persistInt(seconds * 1000);
		updateSummary(seconds * 1000);
	}

	@Override
	protected void onClick() {
		new IntervalKeypadDialog(context, this).show();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The default is 60 * 60 * 1000 = 3600000 ms, one hour. The summary is filled here so it
		// shows the saved value before the user clicks.
		updateSummary(getPersistedInt(60 * 60 * 1000));
		return super.onCreateView(parent);
	}
}
