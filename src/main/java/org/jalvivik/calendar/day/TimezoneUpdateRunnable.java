/*
 * Reads the time zone preference. When the returned string is a different object from
 * mBaseDate.timezone, it moves mBaseDate, mTempTime and mCurrentTime to that zone and sets
 * mAllDayTimeOffset to gmtoff in milliseconds (3600 s becomes 3600000) before calling
 * onTimezoneChanged.
 */
package org.jalvivik.calendar.day;

import com.android.calendar.CalendarPreferences;

class TimezoneUpdateRunnable implements Runnable {
	final DayViewBase dayView;
	TimezoneUpdateRunnable(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	@Override
	public void run() {
		String tz = CalendarPreferences.getTimeZone(dayView.mContext, this);
		if (dayView.mBaseDate.timezone != tz) {
			dayView.mBaseDate.timezone = tz;
			dayView.mBaseDate.normalize(true);
			dayView.mTempTime.switchTimezone(tz);
			dayView.mCurrentTime.switchTimezone(tz);
			dayView.mAllDayTimeOffset = dayView.mBaseDate.gmtoff * 1000;
			dayView.onTimezoneChanged();
		}
	}

}
