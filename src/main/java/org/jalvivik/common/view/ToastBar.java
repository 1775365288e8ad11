package org.jalvivik.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An in-app toast bar laid over a screen's content. {@link #wrap(int, View.OnClickListener, View)}
 * wraps the content with the bar's layout; {@link #hide()} hides the bar.
 */
public class ToastBar {
    private final Activity activity;
    private View bar;

    public ToastBar(Activity activity) {
        this.activity = activity;
    }

    /** Returns a frame holding the content and, over it, the hidden bar, whose clicks go to l. */
    public View wrap(int layoutRes, View.OnClickListener l, View content) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bar = activity.getLayoutInflater().inflate(layoutRes, frame, false);
        bar.setVisibility(View.GONE);
        bar.setOnClickListener(l);
        frame.addView(bar);
        return frame;
    }

    public void hide() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }
}
