package org.jalvivik.calendar.day;

import android.util.Log;

class ReloadFailedRunnable implements Runnable {
	final TimelineView timelineView;
	ReloadFailedRunnable(TimelineView view) {
		timelineView = view;
	}

	@Override
	public void run() {
		// Only logs the failure; no view state changes.
		Log.e("PE", "reload failed!!!");
	}
}
