package org.jalvivik.calendar.day;

import android.animation.ObjectAnimator;
import android.text.StaticLayout;

import com.android.calendar.CalendarEvent;

import java.util.ArrayList;
import java.util.Arrays;

class EventsLoadRunnable implements Runnable {
	final TimelineView timelineView;
	EventsLoadRunnable(TimelineView view, ArrayList<CalendarEvent> list) {
		timelineView = view;
		events = list;
	}

	private final ArrayList<CalendarEvent> events;

	@Override
	public void run() {
		// Events are counted first so that every array gets its exact size.
		int allDayEventCount = 0;
		int timedEventCount = 0;
		for (CalendarEvent event : events) {
			if (event.isAllDay()) {
				allDayEventCount++;
			} else {
				timedEventCount++;
			}
		}

		// mAllDayEvents and mAllDayEventsSorted receive the events where isAllDay() is false, in
		// list order. mTimedEvents receives those where it is true.
		timelineView.mAllDayEvents = new CalendarEvent[timedEventCount];
		timelineView.mAllDayEventsSorted = new CalendarEvent[timedEventCount];
		timelineView.mTimedEvents = new CalendarEvent[allDayEventCount];
		timelineView.mTimedEventsSorted = new CalendarEvent[allDayEventCount];
		int allDayIndex = 0, timedIndex = 0;
		for (CalendarEvent event : events) {
			if (event.isAllDay()) {
				timelineView.mTimedEvents[allDayIndex++] = event;
			} else {
				timelineView.mAllDayEvents[timedIndex] = event;
				timelineView.mAllDayEventsSorted[timedIndex] = event;
				timedIndex++;
			}
		}

		timelineView.resetScrollState();
		// Insertion sort by end time.
		if (timelineView.mTimedEvents.length > 0) {
			timelineView.mTimedEventsSorted[0] = timelineView.mTimedEvents[0];
		}
		// Ascending by endMillis. Equal ends keep list order because the comparison is strict;
		// ends 5, 3, 4 become 3, 4, 5. Empty or single-item arrays skip the loop.
		for (int i = 1; i < timelineView.mTimedEventsSorted.length; i++) {
			CalendarEvent si = timelineView.mTimedEvents[i];
			int j = i;
			while (j > 0 && timelineView.mTimedEventsSorted[j - 1].endMillis > si.endMillis) {
				timelineView.mTimedEventsSorted[j] = timelineView.mTimedEventsSorted[j - 1];
				j--;
			}
			timelineView.mTimedEventsSorted[j] = si;
		}

		timelineView.layoutAllDayColumns();

		// Clear the cached text layouts, reallocating them when they are
		// too small to hold all events.
		if (timelineView.mAllDayStaticLayouts != null
			&& timelineView.mAllDayStaticLayouts.length >= timelineView.mAllDayEvents.length) {
			Arrays.fill(timelineView.mAllDayStaticLayouts, null);
		} else {
			timelineView.mAllDayStaticLayouts = new StaticLayout[timelineView.mAllDayEvents.length];
		}
		if (timelineView.mAllDayTitleLayouts != null
			&& timelineView.mAllDayTitleLayouts.length >= timelineView.mTimedEvents.length) {
			Arrays.fill(timelineView.mAllDayTitleLayouts, null);
		} else {
			timelineView.mAllDayTitleLayouts = new StaticLayout[timelineView.mTimedEvents.length];
		}
		if (timelineView.mAllDayLocationLayouts != null
			&& timelineView.mAllDayLocationLayouts.length >= timelineView.mAllDayEvents.length) {
			Arrays.fill(timelineView.mAllDayLocationLayouts, null);
		} else {
			timelineView.mAllDayLocationLayouts = new StaticLayout[timelineView.mAllDayEvents.length];
		}
		if (timelineView.mTimedTitleLayouts != null
			&& timelineView.mTimedTitleLayouts.length >= timelineView.mTimedEvents.length) {
			Arrays.fill(timelineView.mTimedTitleLayouts, null);
		} else {
			timelineView.mTimedTitleLayouts = new StaticLayout[timelineView.mTimedEvents.length];
		}

		if (timelineView.mFadeInEvents) {
			// The animator fades 0 to 255 over 400 ms. It is created once and reused; the flag is
			// cleared so only one load fades in.
			if (timelineView.mEventsAlphaAnimator == null) {
				timelineView.mEventsAlphaAnimator = //
				ObjectAnimator.ofInt(timelineView, "EventsAlpha", 0, 255);
				timelineView.mEventsAlphaAnimator.setDuration(400);
			}
			timelineView.mEventsAlphaAnimator.start();
			timelineView.mFadeInEvents = false;
		} else {
			timelineView.invalidate();
		}

		// Cleared before the pending scroll runs, so that scroll is not treated as a scroll that
		// is still animating.
		timelineView.mAnimatingScroll = false;
		if (timelineView.mScrollPending) {
			timelineView.performPendingScroll();
		}
		timelineView.mLoading = false;
		if (timelineView.mReloadPending) {
			timelineView.loadEvents();
		}
	}
}
