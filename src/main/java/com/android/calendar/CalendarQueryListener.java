package com.android.calendar;

/** A receiver of the event bus: it gets the events whose type is in its mask. */
public interface CalendarQueryListener {
	long getSupportedEventTypes();

	void onCalendarEvent(CalendarQuery event);
}
