package org.jalvivik.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView holding a view that keeps its own gestures: a touch that starts on the override
 * view is never taken over for scrolling, so a swipe across the embedded month goes to the month.
 */
public class OverrideScrollView extends ScrollView {
    private ViewGroup overrideView;
    private final Rect hit = new Rect();
    private boolean overriding;

    public OverrideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverrideView(ViewGroup view) {
        overrideView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            overriding = false;
            if (overrideView != null && overrideView.isShown()) {
                overrideView.getDrawingRect(hit);
                offsetDescendantRectToMyCoords(overrideView, hit);
                overriding = hit.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
            }
        }
        return !overriding && super.onInterceptTouchEvent(ev);
    }
}
