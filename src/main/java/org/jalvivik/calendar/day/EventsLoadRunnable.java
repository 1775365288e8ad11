/*
 * Installs a loaded event list into a TimelineView. The list is counted and then split into
 * all-day and timed arrays, and a copy of the all-day events is sorted by end time before the
 * columns are laid out. The cached title and location layouts are then emptied, and the events are
 * either faded in or redrawn. Last, any pending scroll and any reload flagged during the load are
 * started.
 */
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
		int allDayEventCount = 0;
		int timedEventCount = 0;
		// The first pass only counts, so each array below gets its exact size. An empty list
		// yields four zero-length arrays.
		for (CalendarEvent event : events) {
			if (event.isAllDay()) {
				allDayEventCount++;
			} else {
				timedEventCount++;
			}
		}

		// mTimedEvents and mTimedEventsSorted receive the events where isAllDay() is false, in
		// list order. mAllDayEvents receives those where it is true.
		timelineView.mTimedEvents = new CalendarEvent[timedEventCount];
		timelineView.mTimedEventsSorted = new CalendarEvent[timedEventCount];
		timelineView.mAllDayEvents = new CalendarEvent[allDayEventCount];
		timelineView.mAllDayEventsSorted = new CalendarEvent[allDayEventCount];
		int allDayIndex = 0, timedIndex = 0;
		for (CalendarEvent event : events) {
			if (event.isAllDay()) {
				timelineView.mAllDayEvents[allDayIndex++] = event;
			} else {
				timelineView.mTimedEvents[timedIndex] = event;
				timelineView.mTimedEventsSorted[timedIndex] = event;
				timedIndex++;
			}
		}

		timelineView.resetScrollState();
		// Insertion sort by end time.
		if (timelineView.mAllDayEvents.length > 0) {
			timelineView.mAllDayEventsSorted[0] = timelineView.mAllDayEvents[0];
		}
		for (int i = 1; i < timelineView.mAllDayEventsSorted.length; i++) {
			CalendarEvent si = timelineView.mAllDayEvents[i];
			int j = i;
			// The strict > keeps equal end times in list order. For end times 5, 3, 4: the second
			// event shifts 5 right, giving 3, 5, and the third shifts 5 again, giving 3, 4, 5.
			while (j > 0 && timelineView.mAllDayEventsSorted[j - 1].endMillis > si.endMillis) {
				timelineView.mAllDayEventsSorted[j] = timelineView.mAllDayEventsSorted[j - 1];
				j--;
			}
			timelineView.mAllDayEventsSorted[j] = si;
		}

		timelineView.layoutAllDayColumns();

		// Clear the cached text layouts, reallocating them when they are
		// too small to hold all events.
		if (timelineView.mTimedTitleLayouts != null
			&& timelineView.mTimedTitleLayouts.length >= timelineView.mTimedEvents.length) {
			// Nulling every slot keeps layouts made for the previous list out of the reused array,
			// which may be longer than needed.
			Arrays.fill(timelineView.mTimedTitleLayouts, null);
		} else {
			// An array is replaced only when it is absent or too short, and the new one is sized
			// to the current count. The other three caches follow the same rule.
			timelineView.mTimedTitleLayouts = new StaticLayout[timelineView.mTimedEvents.length];
		}
		if (timelineView.mAllDayTitleLayouts != null
			&& timelineView.mAllDayTitleLayouts.length >= timelineView.mAllDayEvents.length) {
			Arrays.fill(timelineView.mAllDayTitleLayouts, null);
		} else {
			timelineView.mAllDayTitleLayouts = new StaticLayout[timelineView.mAllDayEvents.length];
		}
		if (timelineView.mTimedLocationLayouts != null
			&& timelineView.mTimedLocationLayouts.length >= timelineView.mTimedEvents.length) {
			Arrays.fill(timelineView.mTimedLocationLayouts, null);
		} else {
			timelineView.mTimedLocationLayouts = new StaticLayout[timelineView.mTimedEvents.length];
		}
		if (timelineView.mAllDayLocationLayouts != null
			&& timelineView.mAllDayLocationLayouts.length >= timelineView.mAllDayEvents.length) {
			Arrays.fill(timelineView.mAllDayLocationLayouts, null);
		} else {
			timelineView.mAllDayLocationLayouts = new StaticLayout[timelineView.mAllDayEvents.length];
		}

		if (timelineView.mFadeInEvents) {
			if (timelineView.mEventsAlphaAnimator == null) {
				// The animator is built once and then reused. ObjectAnimator drives the
				// "EventsAlpha" property through the view's setEventsAlpha(int), from 0 to 255
				// over 400 ms.
				timelineView.mEventsAlphaAnimator = //
				ObjectAnimator.ofInt(timelineView, "EventsAlpha", 0, 255);
				timelineView.mEventsAlphaAnimator.setDuration(400);
			}
			timelineView.mEventsAlphaAnimator.start();
			// Clearing the flag means that only the load that saw it set fades in, and later loads
			// just invalidate.
			timelineView.mFadeInEvents = false;
		} else {
			timelineView.invalidate();
		}

		timelineView.mAnimatingScroll = false;
		if (timelineView.mScrollPending) {
			timelineView.performPendingScroll();
		}
		// mLoading is cleared before the pending-reload check, so this load counts as finished
		// when loadEvents starts the reload that was flagged meanwhile.
		timelineView.mLoading = false;
		if (timelineView.mReloadPending) {
			timelineView.loadEvents();
		}
	}
}
