/*
 * Builds a slide-out side panel behind an activity's content. The constructor inflates the panel
 * into the window's decor view, adds a shadow strip and a full-screen click overlay, then brings
 * the content back on top. slide() flips opened, reorders the overlay and content, and runs a
 * 0-to-1 ValueAnimator whose SlideUpdateListener moves the views. This object listens to that
 * animator: it shows the panel when opening starts and hides it once closing ends, and a tap on
 * the overlay while open closes it.
 */
package org.jalvivik.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.jalvivik.cppfree.R;

public final class SlidingPanel implements Animator.AnimatorListener, View.OnClickListener {
    private static float DEFAULT_RATIO = 0.5f;
    // 是否打开，或者正在打开
    protected boolean opened = false;
    // 触摸检测滑出区域之后动画运行的时间，毫秒
    private int duration = 400;
    // 手机像素密度参数，Density值根据分辨率调整。
    protected float density;
    // 阴影条宽度
    private int handleWidth;

    View panel;
    private Activity activity;
    ValueAnimator animator;

    // 点击后收起
    View touchOverlay;
    ShadowView shadow;
    ViewGroup contentView;
    boolean frameMode;

    public int toPixels(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5, so 8 px.
        return (int) (dp * density + 0.5f);
    }

    public SlidingPanel(Activity activity, int panelId) {
        density = activity.getResources().getDisplayMetrics().density;
        handleWidth = toPixels(5);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The parent of android.R.id.content is what moves, so everything set through
        // setContentView slides together.
        contentView = (ViewGroup) this.activity.findViewById(
                android.R.id.content).getParent();
        // Any parent other than a LinearLayout counts as frame mode; SlideUpdateListener uses this
        // to pick the panel's top offset.
        frameMode = contentView instanceof LinearLayout ? false : true;

        ViewGroup decorView = (ViewGroup) contentView.getParent();

        ViewGroup.MarginLayoutParams origCVP = (ViewGroup.MarginLayoutParams) contentView
                .getLayoutParams();
        // inflate the panel view to decorView
        decorView
                .setBackgroundColor(activity.getResources().getColor(R.color.deep_bg_color));
        inflater.inflate(panelId, decorView);
        // Inflating into decorView appends the panel as its last child. Its left margin is then
        // set to minus a quarter of its width, which the update listener's width/4 shift cancels
        // when fully open.
        this.panel = decorView.getChildAt(decorView.getChildCount() - 1);
        ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin = -panel
                .getLayoutParams().width / 4;
        // set the shadow(only left side) view
        this.shadow = new ShadowView(this, this.activity);
        ViewGroup.MarginLayoutParams shadowCVP;
        // The shadow's params copy the content's params in the same LayoutParams class. A width of
        // handleWidth with an equal negative left margin then places the strip just left of the
        // content's edge.
        if (origCVP instanceof FrameLayout.LayoutParams) {
            shadowCVP = new FrameLayout.LayoutParams(origCVP);
        } else if (origCVP instanceof LinearLayout.LayoutParams) {
            shadowCVP = new LinearLayout.LayoutParams(origCVP);
        } else {
            shadowCVP = new ViewGroup.MarginLayoutParams(origCVP);
        }
        shadowCVP.width = handleWidth;
        shadowCVP.leftMargin = -handleWidth;
        decorView.addView(this.shadow, shadowCVP);

        // The overlay fills the decor view but stays beneath the content until slide() brings it
        // forward. Sound effects are off, so closing by tap is silent.
        touchOverlay = new View(this.activity);
        touchOverlay.setOnClickListener(this);
        touchOverlay.setSoundEffectsEnabled(false);
        decorView.addView(touchOverlay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The content goes back on top, so the panel, shadow and overlay start hidden behind it.
        this.contentView.bringToFront();
    }

    public View getPanel() {
        return panel;
    }

    /**
     * 执行打开或者收起任务
     * 
     * @param duration
     *            动画效果运行时间
     * @param open
     *            打开 or 收起
     */
    public void slide(int duration, boolean open) {
        // While an animation runs, any new request is dropped rather than queued.
        if (animator == null || (animator != null && !animator.isRunning())) {
            if (open) {
                // Opening when already opened, or closing when already closed, returns at once, so
                // repeated calls start no animation.
                if (opened) {
                    return;
                }

                opened = true;
                // The overlay now covers the slid-aside content, so taps there reach onClick
                // instead of the content's own views.
                touchOverlay.bringToFront();
                touchOverlay.setClickable(true);
            } else {
                if (!opened) {
                    return;
                }

                opened = false;
                // The content returns to the top as soon as closing starts, while it is still slid
                // aside.
                contentView.bringToFront();
                touchOverlay.setClickable(false);
            }

            // Each slide builds a fresh animator and update listener, so the panel width and
            // baseTop are read again every time.
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);

            if (open) {
                // Opening uses the rising curve. Closing uses the curve that falls from 1 to 0, so
                // the same update listener plays the slide backwards.
                animator.setInterpolator(new EaseOutInterpolator(this));
            } else {
                animator.setInterpolator(new EaseInInterpolator(this));
            }

            animator.setDuration(duration);
            animator.addUpdateListener(new SlideUpdateListener(this));
            animator.addListener(this);
            animator.start();
        }
    }

    /**
     * extra open action
     */
    public void open() {
        slide(duration, true);
    }

    /**
     * extra close action
     */
    public void close() {
        slide(duration, false);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // slide() has already cleared opened, so the panel is hidden only when a close animation
        // ends.
        if (!opened) {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // opened is set before start(), so the panel becomes visible as an open animation begins.
        if (opened) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果点击touchOverlay的话，收起slider
     */
    @Override
    public void onClick(View view) {
        // Only a tap on the overlay while open closes the panel.
        if (opened) {
            if (view == touchOverlay) {
                close();
            }
        }
    }
}
