package com.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import org.jalvivik.tasks.sync.TasksContract;

/** The entries the agenda merges in beside the calendar's events: the tasks due on its days. */
public class ExtraEvents {

	/**
	 * The open tasks due in the days from startJulianDay on (due dates are UTC midnights), sorted
	 * by due: due, title, notes, _id.
	 */
	public static Cursor queryRange(Context context, int startJulianDay, int days) {
		Time utc = new Time(Time.TIMEZONE_UTC);
		long start = utc.setJulianDay(startJulianDay);
		long end = utc.setJulianDay(startJulianDay + days);
		return context.getContentResolver().query(TasksContract.TASKS_URI,
				new String[] { "due", "title", "notes", "_id" },
				"due >= ? AND due < ? AND completed_time IS NULL AND _deleted = 0 AND hidden = 0",
				new String[] { Long.toString(start), Long.toString(end) }, "due");
	}
}
