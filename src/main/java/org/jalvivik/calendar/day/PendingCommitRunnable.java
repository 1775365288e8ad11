/*
 * The saved slot is nulled as it is copied, so a second run without a new save sets mClickedEvent
 * to null.
 */
package org.jalvivik.calendar.day;

// Restores the saved clicked event and redraws.
class PendingCommitRunnable implements Runnable {
	final DayViewBase dayView;
	PendingCommitRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		dayView.mClickedEvent = dayView.mSavedClickedEvent;
		dayView.mSavedClickedEvent = null;
		dayView.invalidate();
	}

}
