package com.android.calendar;

import android.text.format.Time;

/**
 * One message of the app's event bus: its type, the event it is about, its times and extras.
 */
public class CalendarQuery {
	public long eventType;
	/** The event's id. */
	public long c;
	/** Start time. */
	public Time e;
	/** End time. */
	public Time f;
	public Time selectedTime;
	public int viewType;
	public long extraLong;

	/** Bit 16 of extraLong marks an all-day event; the response sits above the low byte. */
	public static long buildExtraLong(int response, boolean allDay) {
		return ((long) response << 8) | (allDay ? 16L : 0L);
	}
}
