/*
 * Maps progress t to (1 - t)^5, which falls from 1 to 0, quickly at first and slowly near the end.
 */
package org.jalvivik.common.view;

import android.animation.TimeInterpolator;

public class EaseInInterpolator implements TimeInterpolator {
    final SlidingPanel owner;

    public EaseInInterpolator(SlidingPanel owner) {
        this.owner = owner;
    }

    @Override
    public float getInterpolation(float input) {
        return -(float) Math.pow(input - 1, 5);
    }
}
