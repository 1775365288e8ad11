/*
 * Paints a left-to-right gradient, from fully transparent to translucent black, over its whole
 * area. SlidingPanel places it as a thin strip just left of the content and slides it along with
 * it.
 */
package org.jalvivik.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

// 内容区左侧的阴影
class ShadowView extends View {
    final SlidingPanel owner;

    private int[] shadowColors = new int[] { Color.argb(0, 0, 0, 0),
            Color.argb(60, 0, 0, 0) };

    GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            shadowColors);

    public ShadowView(SlidingPanel owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are reset on every draw so the gradient follows the view's current size.
        shadow.setBounds(0, 0, getWidth(), getHeight());
        shadow.draw(canvas);
    }
}
