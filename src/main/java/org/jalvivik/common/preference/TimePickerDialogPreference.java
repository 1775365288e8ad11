/*
 * A preference that stores a reminder as a long, with Long.MIN_VALUE meaning no reminder. A click
 * loads the stored value into a scratch Task and reads hour and minute through a UTC Time. It then
 * opens ReminderTimeDialog with those values and the day offset. The dialog calls back
 * onReminderTimeSet, which lets Task encode the choice, stores Task's reminder field and rebuilds
 * the summary. updateSummary, onClick and onReminderTimeSet all share the one Task instance.
 */
package org.jalvivik.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.deskclock.ReminderTimeDialog;
import com.android.deskclock.ReminderTimeListener;

import java.util.concurrent.TimeUnit;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;

/**
 * Preference for picking a reminder time with a day offset.
 */
public class TimePickerDialogPreference extends Preference implements
		DialogInterface.OnClickListener, ReminderTimeListener {
	/** UTC time. */
	private Time time = new Time(Time.TIMEZONE_UTC);

	/** Task to set defaults. */
	private Task settings;

	/** Context. */
	private Context context;

	public TimePickerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimePickerDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initializes preference.
	 *
	 * @param context Context
	 */
	private void init(Context context) {
		this.context = context;
		// Without this, the persistLong calls below would not write anything.
		setPersistent(true);

		this.settings = Task.create();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The saved value can be read only once the preference is attached, as here.
		updateSummary();
		return super.onCreateView(parent);
	}

	/**
	 * Updates summary text.
	 */
	public void updateSummary() {
		// Defaults to six hours (21600000 ms) when nothing is stored.
		settings.reminder = getPersistedLong(TimeUnit.HOURS.toMillis(6));

		if (settings.reminder == Long.MIN_VALUE) {
			setSummary(context.getString(R.string.none));
		} else {
			// FORMAT_UTC matches the UTC Time used in onClick, so the normalized millis print as
			// the chosen clock time without any local zone shift.
			int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_UTC;
			if (DateFormat.is24HourFormat(getContext())) {
				flags |= DateUtils.FORMAT_24HOUR;
			} else {
				flags |= DateUtils.FORMAT_12HOUR;
			}

			String reminder = DateUtils.formatDateTime(getContext(),
					settings.getReminderNormalized(), flags);
			// A nonzero offset puts the plural "days before" text in front of the time, formatted
			// with the offset. An offset of 0 shows the time alone.
			if (settings.getReminderDayOffset() != 0) {
				reminder = String.format(context.getResources()
						.getQuantityString(R.plurals.n_days_before,
								settings.getReminderDayOffset()),
						settings.getReminderDayOffset())
						+ reminder;
			}
			setSummary(reminder);
		}
	}

	@Override
	public void onReminderTimeSet(int hour, int minute, int dayOffset) {
		// An hour of -1 means the dialog asked for no reminder, so the sentinel is stored instead.
		if (hour == -1) {
			persistLong(Long.MIN_VALUE);
			updateSummary();
		} else {
			settings.setReminder(hour, minute, dayOffset);
			persistLong(settings.reminder);
			updateSummary();
		}
	}

	@Override
	protected void onClick() {
		settings.reminder = getPersistedLong(TimeUnit.HOURS.toMillis(6));

		// Because time is in UTC, time.hour and time.minute are the clock fields of the normalized
		// reminder.
		time.set(settings.getReminderNormalized());

		ReminderTimeDialog picker = new ReminderTimeDialog(context, this, time.hour, time.minute,
				true, true, settings.getReminderDayOffset());
		picker.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		// Only the neutral button clears the reminder; all other buttons change nothing.
		case DialogInterface.BUTTON_NEUTRAL:
			persistLong(Long.MIN_VALUE);
			updateSummary();
		}
	}
}
