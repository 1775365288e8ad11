/*
 * Maps progress t to 1 + (t - 1)^5, which rises from 0 to 1, quickly at first and settling slowly.
 */
package org.jalvivik.common.view;

import android.animation.TimeInterpolator;

public class EaseOutInterpolator implements TimeInterpolator {
    final SlidingPanel owner;

    public EaseOutInterpolator(SlidingPanel owner) {
        this.owner = owner;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(input - 1, 5) + 1);
    }
}
