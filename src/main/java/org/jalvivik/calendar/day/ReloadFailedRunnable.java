package org.jalvivik.calendar.day;

import android.util.Log;

class ReloadFailedRunnable implements Runnable {
	final TimelineView timelineView;
	ReloadFailedRunnable(TimelineView view) {
		timelineView = view;
	}

	@Override
	public void run() {
		// Logs the failure and lets the next load run.
		Log.e("PE", "reload failed!!!");
		timelineView.mLoading = false;
		if (timelineView.mReloadPending) {
			timelineView.loadEvents();
		}
	}
}
