/*
 * Runnable that rebuilds the timeline's time labels through buildTimeLabels() each time it runs.
 */
package org.jalvivik.calendar.day;

class ViewUpdateRunnable implements Runnable {
	final TimelineView timelineView;
	ViewUpdateRunnable(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public void run() {
		timelineView.buildTimeLabels();
	}
}
