package org.jalvivik.tasks;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Drives a view's bottom margin from startMargin to endMargin. As its own listener it calls
 * host.resetAndHide at most once when it ends.
 */
public class BottomMarginAnimation extends Animation implements Animation.AnimationListener {
    int startMargin;
    int endMargin;
    ViewGroup view;
    LinearLayout.LayoutParams layoutParams;
    final TaskAdder host;
    private boolean finished;

    public BottomMarginAnimation(TaskAdder host, ViewGroup view, int startMargin, int endMargin, boolean expand) {
        this.host = host;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.view = view;
        // The view's parent must be a LinearLayout, or this cast throws.
        this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Expanding runs for 260 ms with an ease-out curve. Collapsing runs for 320 ms with the
        // reversed curve.
        if (expand) {
            setInterpolator(new QuinticEaseOutInterpolator(this));
            setDuration(260);
        } else {
            setInterpolator(new ReverseQuinticInterpolator(this));
            setDuration(320);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend that is truncated toward zero. With start 0, end 200 and interpolatedTime
        // 0.5 this gives 100.
        layoutParams.bottomMargin = (int) (((startMargin)
                * (1 - interpolatedTime)) + (endMargin * interpolatedTime));
        view.requestLayout();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag keeps resetAndHide from running twice if the end callback is delivered again.
        if (!finished) {
            finished = true;
            host.resetAndHide();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
