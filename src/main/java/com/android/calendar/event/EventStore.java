package com.android.calendar.event;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.EventModel;

import unnamed.TimeTrackerController;

/** Loads an event into its model and saves a model into the device's calendar storage. */
public class EventStore {
	/** The event columns that {@link #readModel(EventModel, Cursor)} reads, in this order. */
	public static final String[] PROJECTION = { Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
			Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.RRULE, Events.DURATION, Events.EVENT_TIMEZONE };

	private final Activity activity;
	private final boolean tracked;
	private final long trackerRecordId;

	/** With tracked set, an inserted event becomes the next event of the tracker row trackerRecordId. */
	public EventStore(Activity activity, EventModel model, boolean tracked, long trackerRecordId) {
		this.activity = activity;
		this.tracked = tracked;
		this.trackerRecordId = trackerRecordId;
	}

	/** Fills the model from a cursor in the columns of {@link #PROJECTION}; a repeating event's end is its first one's. */
	public static void readModel(EventModel model, Cursor cursor) {
		model.id = cursor.getLong(0);
		model.uri = ContentUris.withAppendedId(Events.CONTENT_URI, model.id).toString();
		model.calendarId = cursor.getLong(1);
		model.title = cursor.getString(2);
		model.description = cursor.getString(3);
		model.startMillis = cursor.getLong(4);
		model.allDay = cursor.getInt(6) != 0;
		model.rrule = cursor.getString(7);
		model.duration = cursor.getString(8);
		model.endMillis = cursor.isNull(5) && model.duration != null ? model.startMillis + length(model.duration) : cursor.getLong(5);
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
	public boolean save(EventModel model, EventModel originalModel, int mode) {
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
		values.put(Events.DESCRIPTION, model.description);
		values.put(Events.DTSTART, model.startMillis);
		values.put(Events.ALL_DAY, model.allDay ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, model.allDay ? "UTC" : model.timezone);
		values.put(Events.RRULE, model.rrule);
		if (model.rrule != null) {
			values.putNull(Events.DTEND);
			values.put(Events.DURATION, "P" + (model.endMillis - model.startMillis) / 1000L + "S");
		} else {
			values.put(Events.DTEND, model.endMillis);
			values.putNull(Events.DURATION);
		}
		if (model.uri != null) {
			return resolver.update(Uri.parse(model.uri), values, null, null) > 0;
		}
		Uri uri = resolver.insert(Events.CONTENT_URI, values);
		if (uri == null) {
			return false;
		}
		model.uri = uri.toString();
		model.id = ContentUris.parseId(uri);
		if (tracked) {
			TimeTrackerController.resumeTracker(activity, trackerRecordId, model.id);
		}
		return true;
	}
}
