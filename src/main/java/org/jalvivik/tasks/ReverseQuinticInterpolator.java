/*
 * Runs from 1 at t = 0 down to 0 at t = 1 along -(t-1)^5; t = 0.5 gives 0.03125. In
 * BottomMarginAnimation the margin therefore starts at endMargin and settles at startMargin.
 */
package org.jalvivik.tasks;

import android.view.animation.Interpolator;

public class ReverseQuinticInterpolator implements Interpolator {

    final BottomMarginAnimation animation;

    public ReverseQuinticInterpolator(BottomMarginAnimation animation) {
        this.animation = animation;
    }

    @Override
    public float getInterpolation(float t) {
        return (float) -Math.pow(t - 1f, 5);
    }

}
