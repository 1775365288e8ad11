/*
 * Ends or restarts the day view's "animateTodayAlpha" fade, acting only on the animator recorded
 * in animator. If a restart was requested when it ends, a new fade from 255 to 0 over 600 ms
 * replaces mTodayAnimator and becomes the tracked animator. Otherwise the animate flag is cleared,
 * the alpha is set to 0, the animator is detached and the view is redrawn.
 */
package org.jalvivik.calendar.day;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

class TodayAlphaAnimatorListener extends AnimatorListenerAdapter {
	final DayViewBase dayView;
	TodayAlphaAnimatorListener(DayViewBase dayViewBase) {
		dayView = dayViewBase;
	}

	private volatile Animator animator = null;
	private volatile boolean restartRequested = false;

	public void setAnimator(Animator animator) {
		this.animator = animator;
	}

	public void setRestartRequested(boolean requested) {
		restartRequested = requested;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		synchronized (this) {
			// An ending animation that is not the tracked one is detached and cancelled, so it
			// triggers neither a restart nor a reset.
			if (animator != animation) {
				animation.removeAllListeners();
				animation.cancel();
			} else if (restartRequested) {
				if (dayView.mTodayAnimator != null) {
					dayView.mTodayAnimator.removeAllListeners();
					dayView.mTodayAnimator.cancel();
				}
				dayView.mTodayAnimator = ObjectAnimator.ofInt(dayView, //
					"animateTodayAlpha", 255, 0);
				animator = dayView.mTodayAnimator;
				restartRequested = false;
				dayView.mTodayAnimator.addListener(this);
				dayView.mTodayAnimator.setDuration(600);
				dayView.mTodayAnimator.start();
			} else {
				dayView.mAnimateToday = false;
				dayView.mAnimateTodayAlpha = 0;
				animator.removeAllListeners();
				animator = null;
				dayView.mTodayAnimator = null;
				dayView.invalidate();
			}
		}
	}
};
