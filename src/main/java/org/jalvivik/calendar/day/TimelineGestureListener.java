/*
 * Forwards GestureDetector callbacks to the TimelineView. Every handler except onLongPress returns
 * true, which consumes the event so that the detector keeps delivering the rest of the gesture.
 */
package org.jalvivik.calendar.day;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TimelineGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TimelineView timelineView;
	TimelineGestureListener(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		timelineView.handleTouchDown(e);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling velocity is halved, and in the header the vertical part is also scaled by
		// mDaysPerScreen / 8. For example, velocityY 4000 with 7 days per screen gives 2000 * 7 /
		// 8 = 1750.
		velocityY /= 2;
		if (timelineView.mTouchInHeader) {
			timelineView.startFling(velocityX, (float) (velocityY * timelineView.mDaysPerScreen / 8.0));
		} else {
			timelineView.startFling(velocityX, velocityY);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		timelineView.handleLongPress(ev);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		timelineView.onScrollStarted();
		if (timelineView.mTouchInHeader) {
			// In the header, the vertical scroll distance is multiplied by mDaysPerScreen and is
			// not halved.
			timelineView.onScrollDelta(distanceX, (float) (distanceY * timelineView.mDaysPerScreen));
		} else {
			timelineView.onScrollDelta(distanceX, distanceY);
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		timelineView.handleTouchUp(ev);
		return true;
	}
}
