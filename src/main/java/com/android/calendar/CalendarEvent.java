package com.android.calendar;

/**
 * One instance of a calendar event as the day views draw it: its times, its text and colour, and
 * the box the layout gives it (left, right, top, bottom).
 */
public class CalendarEvent {
	static final long DAY = 24L * 60 * 60 * 1000;

	public long id;
	public long startMillis;
	public long endMillis;
	/** A true all-day event, stored from UTC midnight to UTC midnight. */
	public boolean allDay;
	public String title;
	public String location;
	public int color;
	public boolean summary;
	public float left, right, top, bottom;

	/** Drawn in the upper (days) area: all-day events and those lasting a day or more. */
	public boolean isAllDay() {
		return allDay || endMillis - startMillis >= DAY;
	}

	/** An entry that stands for the tasks of its day rather than a calendar event. */
	public boolean isSummary() {
		return summary;
	}
}
