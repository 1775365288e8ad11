/*
 * Flags the timeline for relayout and invalidates it, so the next draw lays it out again.
 */
package org.jalvivik.calendar.day;

class EnableDrawingRunnable implements Runnable {
	final TimelineView timelineView;
	EnableDrawingRunnable(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public void run() {
		timelineView.mNeedsRelayout = true;
		timelineView.invalidate();
	}
}
