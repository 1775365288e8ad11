package org.jalvivik.calendar.day;

// Dismisses the event popup if it is shown.
class DismissPopupRunnable implements Runnable {
	final DayViewBase dayView;
	DismissPopupRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		// Does nothing when no popup exists, so it can run any number of times.
		if (dayView.mPopup != null) {
			dayView.mPopup.dismiss();
		}
	}

}
