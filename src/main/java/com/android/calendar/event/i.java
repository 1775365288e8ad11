package com.android.calendar.event;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.p;

import unnamed.TimeTrackerController;

/** Loads an event into its model and saves a model into the device's calendar storage. */
public class i {
	/** The event columns that {@link #a(p, Cursor)} reads, in this order. */
	public static final String[] a = { Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
			Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.RRULE, Events.DURATION, Events.EVENT_TIMEZONE };

	private final Activity activity;
	private final boolean tracked;
	private final long trackerRecordId;

	/** With tracked set, an inserted event becomes the next event of the tracker row trackerRecordId. */
	public i(Activity activity, p model, boolean tracked, long trackerRecordId) {
		this.activity = activity;
		this.tracked = tracked;
		this.trackerRecordId = trackerRecordId;
	}

	/** Fills the model from a cursor in the columns of {@link #a}; a repeating event's end is its first one's. */
	public static void a(p model, Cursor cursor) {
		model.b = cursor.getLong(0);
		model.a = ContentUris.withAppendedId(Events.CONTENT_URI, model.b).toString();
		model.calendarId = cursor.getLong(1);
		model.title = cursor.getString(2);
		model.p = cursor.getString(3);
		model.w = cursor.getLong(4);
		model.D = cursor.getInt(6) != 0;
		model.j = cursor.getString(7);
		model.q = cursor.getString(8);
		model.y = cursor.isNull(5) && model.q != null ? model.w + length(model.q) : cursor.getLong(5);
		if (!cursor.isNull(9)) {
			model.timezone = cursor.getString(9);
		}
	}

	/** The length in ms of an RFC 5545 duration such as PT1H30M or P1D. */
	private static long length(String duration) {
		long total = 0L;
		long number = 0L;
		for (char ch : duration.toCharArray()) {
			int unit = "WDHMS".indexOf(ch);
			if (Character.isDigit(ch)) {
				number = number * 10L + ch - '0';
			} else if (unit >= 0) {
				total += number * new long[] { 604800000L, 86400000L, 3600000L, 60000L, 1000L }[unit];
				number = 0L;
			}
		}
		return total;
	}

	/**
	 * Inserts the model when it has no URI, else updates its event; the whole series for a
	 * repeating one (mode 0, the only one this app uses). Returns whether it was written. An
	 * inserted model gets its URI and id.
	 */
	public boolean a(p model, p originalModel, int mode) {
		ContentResolver resolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		if (model.calendarId < 0L) {
			Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[] { Calendars._ID }, null, null, Calendars._ID);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					model.calendarId = cursor.getLong(0);
				}
				cursor.close();
			}
			if (model.calendarId < 0L) {
				return false;
			}
		}
		values.put(Events.CALENDAR_ID, model.calendarId);
		values.put(Events.TITLE, model.title);
		values.put(Events.DESCRIPTION, model.p);
		values.put(Events.DTSTART, model.w);
		values.put(Events.ALL_DAY, model.D ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, model.D ? "UTC" : model.timezone);
		values.put(Events.RRULE, model.j);
		if (model.j != null) {
			values.putNull(Events.DTEND);
			values.put(Events.DURATION, "P" + (model.y - model.w) / 1000L + "S");
		} else {
			values.put(Events.DTEND, model.y);
			values.putNull(Events.DURATION);
		}
		if (model.a != null) {
			return resolver.update(Uri.parse(model.a), values, null, null) > 0;
		}
		Uri uri = resolver.insert(Events.CONTENT_URI, values);
		if (uri == null) {
			return false;
		}
		model.a = uri.toString();
		model.b = ContentUris.parseId(uri);
		if (tracked) {
			TimeTrackerController.resumeTracker(activity, trackerRecordId, model.b);
		}
		return true;
	}
}
