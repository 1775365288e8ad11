package com.android.calendar;

import android.content.Context;

import java.util.ArrayList;

/** One calendar event as the editor and the time tracker hold it. */
public class EventModel {
	/** The event's content URI, or null for a new event. */
	public String uri;
	/** The event's id, or -1 for a new event. */
	public long id = -1L;
	/** The calendar it belongs to, or -1 to save it in the first calendar the storage has. */
	public long calendarId = -1L;
	public String title;
	/** The description, where the tracker puts its note. */
	public String description;
	/** Start and end, in ms. */
	public long startMillis;
	public long endMillis;
	/** All day: the times are UTC midnights. */
	public boolean allDay;
	/** The recurrence rule of a repeating event, and its duration as loaded (it stands for the end). */
	public String rrule;
	public String duration;
	/** The event's time zone. */
	public String timezone;
	/** The reminders' minutes; this app sets none. */
	public ArrayList reminders = new ArrayList();

	public EventModel(Context context) {
		timezone = CalendarPreferences.getTimeZone(context, null);
	}
}
