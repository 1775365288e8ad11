/*
 * Each run also recomputes mTodayJulianDay and invalidates the view, whether or not it posts
 * again.
 */
package org.jalvivik.calendar.day;

import android.text.format.DateUtils;
import android.text.format.Time;

// Updates the current time and, unless paused, reschedules itself
// on the next five-minute boundary.
class TimeTickRunnable implements Runnable {
	final DayViewBase dayView;
	TimeTickRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		dayView.mNowMillis = System.currentTimeMillis();
		dayView.mCurrentTime.set(dayView.mNowMillis);
		if (!dayView.mPaused) {
			// The delay is 300000 ms minus the time elapsed since the last boundary. At 120000 ms
			// past a boundary it waits 180000 ms, and exactly on a boundary it waits the full
			// 300000 ms.
			dayView.mHandler.postDelayed(dayView.mUpdateCurrentTime, DateUtils.MINUTE_IN_MILLIS * 5 - dayView.mNowMillis
				% (DateUtils.MINUTE_IN_MILLIS * 5));
		}
		Time time = dayView.mCurrentTime;
		dayView.mTodayJulianDay = Time.getJulianDay(dayView.mNowMillis, time.gmtoff);
		dayView.invalidate();
	}
}
