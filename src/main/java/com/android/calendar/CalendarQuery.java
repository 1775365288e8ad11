package com.android.calendar;

import android.text.format.Time;

/**
 * One message of the app's event bus: its type, the event it is about, its times and extras.
 */
public class CalendarQuery {
	public long eventType;
	/** The event's id. */
	public long id;
	/** Start time. */
	public Time startTime;
	/** End time. */
	public Time endTime;
	public Time selectedTime;
	public int viewType;
	public long extraLong;

	/** Bit 16 of extraLong marks an all-day event; the response sits above the low byte. */
	public static long buildExtraLong(int response, boolean allDay) {
		return ((long) response << 8) | (allDay ? 16L : 0L);
	}
}
