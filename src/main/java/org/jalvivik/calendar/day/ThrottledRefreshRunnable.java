/*
 * An immediate request calls refresh() without updating mLastRefreshMillis. Otherwise, a run less
 * than 1000 ms after the last throttled refresh reposts mThrottledRefresh one second from now.
 */
package org.jalvivik.calendar.day;

// Refreshes at most once per second unless an immediate refresh is requested.
class ThrottledRefreshRunnable implements Runnable {
	final DayViewBase dayView;
	ThrottledRefreshRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		if (dayView.mRefreshImmediately) {
			dayView.refresh();
		} else {
			long now = System.currentTimeMillis();
			// Removing the queued callbacks first leaves at most one delayed post of
			// mThrottledRefresh queued.
			dayView.mHandler.removeCallbacks(dayView.mThrottledRefresh);
			if (now - dayView.mLastRefreshMillis < 1000) {
				dayView.mHandler.postDelayed(dayView.mThrottledRefresh, 1000);
			} else {
				dayView.mLastRefreshMillis = now;
				dayView.refresh();
			}
		}
	}

}
