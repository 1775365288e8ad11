/*
 * Per-frame driver of the SlidingPanel slide. Each animated fraction moves the content, shadow and
 * overlay right by fraction times the panel width. The panel itself moves a quarter as far and
 * scales up from 90% to full size.
 */
package org.jalvivik.common.view;

import android.animation.ValueAnimator;

/**
 * 根据动画不同时间的状态，调整视图位置、大小等
 * 
 */
public class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SlidingPanel owner;
    private float panelWidth;
    private int baseTop;

    public SlideUpdateListener(SlidingPanel owner) {
        this.owner = owner;

        panelWidth = owner.panel.getLayoutParams().width;

        if (owner.frameMode) {
            // baseTop lines the panel up with the content: in frame mode it is the first child's
            // top, otherwise the content's top padding.
            baseTop = owner.contentView.getChildAt(0).getTop();
        } else {
            baseTop = owner.contentView.getPaddingTop();
        }
        owner.panel.setTranslationY(baseTop);
    }

    /**
     * 具体每一帧动画发生时，调整各控件。<br/>
     * 调整panel的位置:X坐标右移, 大小缩放<br/>
     * 调整contentView位置:X坐标右移<br/>
     * 
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float percent = animator.getAnimatedFraction();
        // With width 400 and fraction 0.5, the panel shifts 50 px, scales to 0.95 and the content
        // shifts 200. At fraction 1 the 100 px shift cancels the panel's -width/4 left margin.
        owner.panel.setTranslationX(panelWidth * percent / 4);

        owner.panel.setScaleX(1 - (1 - percent) * 0.1f);
        owner.panel.setScaleY(1 - (1 - percent) * 0.1f);

        owner.touchOverlay.setTranslationX(panelWidth * percent);
        owner.contentView.setTranslationX(panelWidth * percent);
        owner.shadow.setTranslationX(panelWidth * percent);
    }
}
