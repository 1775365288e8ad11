package com.android.calendar.alerts;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.calendar.CalendarPreferences;

import java.util.Calendar;
import java.util.TimeZone;

/** The alarm times of task reminders. */
public class AlertService {
	/**
	 * The alarm time of a reminder: due is the task's date at UTC midnight, reminder the wall-clock
	 * time on that date in ms (negative: days before). It is that local time in the app's time
	 * zone, or Long.MAX_VALUE when either is unset.
	 */
	public static long getAlarmTime(Context context, long due, long reminder) {
		if (due == Long.MAX_VALUE || reminder == Long.MAX_VALUE)
			return Long.MAX_VALUE;
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(due);
		Calendar local = Calendar.getInstance(TimeZone.getTimeZone(CalendarPreferences.getTimeZone(context, null)));
		local.clear();
		int seconds = (int) (Math.floorMod(reminder, DateUtils.DAY_IN_MILLIS) / 1000);
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH),
				utc.get(Calendar.DAY_OF_MONTH) + (int) Math.floorDiv(reminder, DateUtils.DAY_IN_MILLIS),
				seconds / 3600, seconds / 60 % 60, seconds % 60);
		return local.getTimeInMillis();
	}
}
