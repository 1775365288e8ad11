/*
 * Eases out along (t-1)^5 + 1: it rises from 0 to 1, fast at first and then slowly; t = 0.5 gives
 * 0.96875.
 */
package org.jalvivik.tasks;

import android.view.animation.Interpolator;

public class QuinticEaseOutInterpolator implements Interpolator {

    final BottomMarginAnimation animation;

    public QuinticEaseOutInterpolator(BottomMarginAnimation animation) {
        this.animation = animation;
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (Math.pow(t - 1f, 5) + 1f);
    }

}
