package com.android.calendar;

import android.content.Context;

import java.util.ArrayList;

/** One calendar event as the editor and the time tracker hold it. */
public class p {
	/** The event's content URI, or null for a new event. */
	public String a;
	/** The event's id, or -1 for a new event. */
	public long b = -1L;
	/** The calendar it belongs to, or -1 to save it in the first calendar the storage has. */
	public long calendarId = -1L;
	public String title;
	/** The description, where the tracker puts its note. */
	public String p;
	/** Start and end, in ms. */
	public long w;
	public long y;
	/** All day: the times are UTC midnights. */
	public boolean D;
	/** The recurrence rule of a repeating event, and its duration as loaded (it stands for the end). */
	public String j;
	public String q;
	/** The event's time zone. */
	public String timezone;
	/** The reminders' minutes; this app sets none. */
	public ArrayList U = new ArrayList();

	public p(Context context) {
		timezone = CalendarPreferences.getTimeZone(context, null);
	}
}
