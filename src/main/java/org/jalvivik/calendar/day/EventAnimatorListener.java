/*
 * Keeps the timeline's mScrolling flag in step with an animation: it is true from the start and
 * false after a cancel or an end, and only a normal end also calls snapBackIfNeeded.
 */
package org.jalvivik.calendar.day;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EventAnimatorListener extends AnimatorListenerAdapter {
	final TimelineView timelineView;
	EventAnimatorListener(TimelineView timelineViewBase) {
		timelineView = timelineViewBase;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		timelineView.mScrolling = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		timelineView.mScrolling = false;
		timelineView.snapBackIfNeeded();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		timelineView.mScrolling = true;
	}
}
