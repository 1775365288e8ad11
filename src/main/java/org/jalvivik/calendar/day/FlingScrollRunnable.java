/*
 * Performs one fling step per run. While scrolling continues and the view is not paused, it moves
 * the top time and reposts itself on mHandler; otherwise it snaps back.
 */
package org.jalvivik.calendar.day;

class FlingScrollRunnable implements Runnable {

	final TimelineView timelineView;
	FlingScrollRunnable(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public void run() {
		// Because && short-circuits, the scroller is not advanced once mScrolling is false.
		timelineView.mScrolling = timelineView.mScrolling && timelineView.mScroller.computeScrollOffset();
		if (!timelineView.mScrolling || timelineView.mPaused) {
			timelineView.snapBackIfNeeded();
		} else {
			timelineView.setTimeTop(timelineView.mFlingStartTop + timelineView.pixelToDuration(timelineView.mScroller.getCurrY()));
			timelineView.mHandler.post(this);
		}
	}

}
