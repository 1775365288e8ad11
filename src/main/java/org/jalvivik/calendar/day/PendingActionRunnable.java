/*
 * Summary events set mSelectionTime to their start and send type 4096 with that time in both time
 * arguments. Other events send type 2 with half the view width, mClickedYLocation and the time at
 * half the view height. The click is cleared and the view redrawn even when nothing was clicked.
 */
package org.jalvivik.calendar.day;

// Sends the controller event for the clicked event, then clears the click.
class PendingActionRunnable implements Runnable {
	final DayViewBase dayView;
	PendingActionRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		if (dayView.mClickedEvent != null) {
			if (dayView.mClickedEvent.isSummary()) {
				dayView.mSelectionTime.set(dayView.mClickedEvent.startMillis);
				dayView.mController.sendEvent(this, 4096L, //
					dayView.mSelectionTime, dayView.mSelectionTime, 0L, 11, //
					4L, null, null);
			} else {
				dayView.mController.sendEventRelatedEvent(this, 2L, dayView.mClickedEvent.id, //
					dayView.mClickedEvent.startMillis, dayView.mClickedEvent.endMillis, //
					dayView.getWidth() / 2, //
					dayView.mClickedYLocation, dayView.computeTimeAt(dayView.mViewHeight / 2));
			}
		}
		dayView.mClickedEvent = null;
		dayView.invalidate();
	}

}
