/*
 * Runnable that calls the day view's refresh() each time it runs.
 */
package org.jalvivik.calendar.day;

class RefreshRunnable implements Runnable {
	final DayViewBase dayView;
	RefreshRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		dayView.refresh();
	}
}
