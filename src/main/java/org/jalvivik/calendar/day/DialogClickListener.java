package org.jalvivik.calendar.day;

import android.content.DialogInterface;
import android.text.format.Time;

import java.util.TimeZone;

class DialogClickListener implements DialogInterface.OnClickListener {
	final TimelineView timelineView;
	DialogClickListener(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Choice 0 creates an event at mNewEventStartMillis. The extra is 16 when the selection is
		// all-day. Other choices besides 1 do nothing.
		if (which == 0) {
			long extras = timelineView.mSelectionAllday ? 16L : 0L;
			timelineView.mController.sendEventRelatedEventWithExtra(this, 1L, -1L, timelineView.mNewEventStartMillis, 0L, -1, -1, extras, -1L);
		} else if (which == 1) {
			Time startTime = new Time(Time.TIMEZONE_UTC);
			long gmtMillis = timelineView.mLongPressMillis;
			TimeZone tz = TimeZone.getTimeZone(timelineView.mSelectionTime.timezone);
			// Uses the zone's raw offset without daylight saving: 3,600,000 ms becomes 3600 s.
			int julianDay = Time.getJulianDay(gmtMillis, tz.getRawOffset() / 1000);
			startTime.setJulianDay(julianDay);
			timelineView.createEventAt(startTime);
		}
	}
}
