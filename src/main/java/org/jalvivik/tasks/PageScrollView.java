/*
 * Horizontal pager over a side panel, a focus placeholder and the task column, snapping to fixed
 * offsets. bindFragment must run first. It reports this view to the fragment, chooses the phone or
 * other layout and calls applyLayout, which sizes the children and fills snapPositions and
 * edgeThresholds, arrays every scroll, touch and fling path reads. When a touch ends, the view
 * settles at the snap picked by the thresholds, or, if the superclass flung, at the neighbouring
 * snap in that direction. Crossing the first threshold posts a delayed edge task, and the first
 * wide layout jumps to the last snap.
 */
package org.jalvivik.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.cppfree.R;

/**
 * <li>Focus Placeholders <li>Fling action <li>OverScroll Action
 * 
 */
public class PageScrollView extends HorizontalScrollView implements
        View.OnLayoutChangeListener {
    /**
     * fling() sets this, and it is cleared just before the superclass handles an up or cancel;
     * onTouchEvent uses it to tell whether a fling already chose a target.
     */
    private boolean flingPending = false;
    /**
     * Both edge tasks are removed and one is re-posted whenever scrolling crosses
     * edgeThresholds[0], so only the latest crossing's task runs, 80 ms later.
     */
    private Runnable rightEdgeTask = new PageScrollLeftRunnable(this);

    private Runnable leftEdgeTask = new PageScrollRightRunnable(this);

    /**
     * True during a phone-layout gesture that began right of snapPositions[1]; while set,
     * overScrollBy stops scrolling left of that snap.
     */
    private boolean keepFirstPage = false; // 对于跳到第一屏做特殊处理

    private View leftFocusHack;// 左焦点占位控件
    private View rightFocusHack;// 右焦点占位控件
    private boolean phoneLayout;
    private int tasksWidth;
    private int screenWidth;
    private static int PHONE_MAX_WIDTH_DP = 480;
    /**
     * Snap offsets in ascending order. edgeThresholds has one entry fewer, and entry i divides
     * snap i from snap i+1.
     */
    private int[] snapPositions;

    int[] edgeThresholds;
    PageChangeListener pageListener;

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageScrollView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns the first snap strictly right of scrollX, or the last index if there is none. With
     * {0, 600, 920}, 300 gives 1, 600 gives 2 and 1000 gives 2.
     */
    private int indexOfStop(int scrollX) {
        int i = 0;
        for (i = 0; i < snapPositions.length; i++) {
            if (snapPositions[i] > scrollX) {
                return i;
            }
        }
        return snapPositions.length - 1;
    }

    /**
     * With snaps {0, 600, 920} and thresholds {200, 700}, 150 settles at 0, 250 at 600 and 750 at
     * 920.
     */
    private int snapPositionFor(int scrollX) {
        if (scrollX <= edgeThresholds[edgeThresholds.length - 1]) {
            for (int i = 0; i < edgeThresholds.length; i++) {
                if (scrollX > edgeThresholds[i]) {
                    return snapPositions[i + 1];
                }
            }
            return snapPositions[0];
        } else {
            return snapPositions[snapPositions.length - 1];
        }
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        addOnLayoutChangeListener(this);
    }

    private void layoutWide(LinearLayout.LayoutParams sidePanel, LinearLayout.LayoutParams focusHack,
            LinearLayout.LayoutParams tasks) {
        // With a 900 px screen, weights 1 (side) and 3 (tasks) and a 20 px placeholder, snapLength
        // is 300 and edgeLength 600. The side panel is then 900 wide, snaps are {0, 600, 920} and
        // thresholds {200, 700}.
        tasksWidth = screenWidth;

        int snapLength = (int) ((tasksWidth * sidePanel.weight) / tasks.weight);

        int edgeLength = (int) (tasksWidth * (tasks.weight - sidePanel.weight) / tasks.weight);

        int focusHackSnap = edgeLength + snapLength + focusHack.width;

        sidePanel.width = edgeLength + snapLength;
        tasks.width = tasksWidth;
        snapPositions = new int[] { 0, edgeLength, focusHackSnap };

        edgeThresholds = new int[] { edgeLength / 3, edgeLength + snapLength
                / 3 };
    }

    private void layoutNarrow(LinearLayout.LayoutParams sidePanel, LinearLayout.LayoutParams focusHack,
            LinearLayout.LayoutParams tasks) {
        // With a 1000 px screen, a 20 px placeholder and weights 1 and 3, total is 980, the
        // placeholder is 245 and the real width 196. The side panel is then 441, tasks 735, snaps
        // {0, 196} and the threshold {65}.
        int total = screenWidth - focusHack.width;
        float totalRatio = sidePanel.weight + tasks.weight;

        // 占位宽度与实际宽度的比例
        float multiplier = 0.8f;

        // 占位边栏宽度
        int placeholderWidth = (int) (total * sidePanel.weight / totalRatio);

        // 实际边栏宽度
        int realWidth = (int) (placeholderWidth * multiplier);

        // task栏宽度
        tasksWidth = (int) (total * tasks.weight / totalRatio);

        sidePanel.width = placeholderWidth + realWidth;
        tasks.width = tasksWidth;

        snapPositions = new int[] { 0, realWidth };
        edgeThresholds = new int[] { realWidth / 3 };
    }

    public static boolean isPhoneLayout(Context context) {
        final boolean tabletConfig = CalendarPreferences.getBoolean(context,
                R.bool.tablet_config);
        int smallestWidth = context.getResources().getDisplayMetrics().widthPixels;

        float density = context.getResources().getDisplayMetrics().density;

        // Phone only when tablet_config is off and the current width in pixels is at most 480 dp.
        // At density 2, 1080 px exceeds 960 and is not phone, while 720 px is.
        return !(tabletConfig || (smallestWidth > PHONE_MAX_WIDTH_DP * density));
    }

    public void applyLayout() {

        View sidePanel = findViewById(R.id.sidePanel);
        View focusHack = findViewById(R.id.focusHack);
        View tasks = findViewById(R.id.tasks);

        LinearLayout.LayoutParams sidePanelParams = (LinearLayout.LayoutParams) sidePanel
                .getLayoutParams();
        LinearLayout.LayoutParams focusHackParams = (LinearLayout.LayoutParams) focusHack
                .getLayoutParams();
        LinearLayout.LayoutParams tasksParams = (LinearLayout.LayoutParams) tasks
                .getLayoutParams();
        // The layout methods write widths straight into these params objects: phone mode uses
        // layoutWide with three snaps, otherwise layoutNarrow with two.
        if (phoneLayout) {
            layoutWide(sidePanelParams, focusHackParams, tasksParams);
        } else {
            layoutNarrow(sidePanelParams, focusHackParams, tasksParams);
        }
    }

    public void snapToPage(int position) {
        // currentPosition is always the last index, so position is an offset from the last snap. 0
        // stays there, -1 goes one snap left, and any result is clamped to the array.
        final int currentPosition = snapPositions.length - 1;
        int page;
        page = Math.max(0, Math.min(snapPositions.length - 1, currentPosition
                + position));
        if (getScrollX() != snapPositions[page]) {
            smoothScrollTo(snapPositions[page], 0);
        }
    }

    public void bindFragment(TasksFragment fragment) {
        // This view is reported to the fragment as view type 3 before the layout is computed.
        fragment.onViewSelected(this, 3);
        // 获取焦点的空隙
        leftFocusHack = findViewById(R.id.focusHack);
        rightFocusHack = findViewById(R.id.focusHack2);
        phoneLayout = isPhoneLayout(fragment.getActivity());
        applyLayout();
    }

    public void scrollToEnd() {
        if (getScrollX() != snapPositions[snapPositions.length - 1]) {
            smoothScrollTo(snapPositions[snapPositions.length - 1], 0);
        }
    }

    public void focusCurrentPage() {
        // At or right of the last threshold the right placeholder takes focus; otherwise the left
        // one does.
        if (getScrollX() >= edgeThresholds[edgeThresholds.length - 1]) {
            rightFocusHack.requestFocus();
        } else {
            leftFocusHack.requestFocus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (phoneLayout) {
            int action = event.getAction();
            // A down event decides keepFirstPage for the whole gesture; up or cancel clears it.
            if (action == MotionEvent.ACTION_DOWN) {
                if (getScrollX() > snapPositions[1]) {
                    keepFirstPage = true;
                } else {
                    keepFirstPage = false;
                }
            } else if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                keepFirstPage = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void fling(int velocityX) {
        flingPending = true;
        // A positive velocity targets the snap right of the current offset, and a negative one the
        // snap before it. With {0, 600, 920} at 300, these are 600 and 0.
        int index = indexOfStop(getScrollX());
        if (velocityX < 0) {
            index--;
        }
        smoothScrollTo(snapPositions[index], 0);
    }

    public int getTasksWidth() {
        return tasksWidth;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layouts 100 px wide or narrower are ignored and the listener stays. The first wider one
        // removes it, so later layouts keep their scroll, and jumps without animation to the last
        // snap.
        if ((right - left) > 100) {
            // Layout changed (us)
            removeOnLayoutChangeListener(this);
            scrollTo(snapPositions[snapPositions.length - 1], 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Cleared before the superclass handles the release. If that handling calls fling(),
            // the flag turns true and the fling's target stands; otherwise the view settles
            // through snapPositionFor.
            flingPending = false;

            ret = super.onTouchEvent(event);

            if (!flingPending) {
                smoothScrollTo(snapPositionFor(getScrollX()), 0);
            }

            // Up and cancel are always reported as consumed.
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // 第一页特别处理:第一页右滑一段临界值后锁定第一页。
        if (keepFirstPage && (scrollX + deltaX <= snapPositions[1])) {
            // The step is clamped so the scroll lands exactly on snapPositions[1]: from 650 with a
            // snap at 600, deltaX -100 becomes -50.
            deltaX = snapPositions[1] - scrollX;
        }

        // Crossing edgeThresholds[0] leftward schedules rightEdgeTask, and crossing it rightward
        // schedules leftEdgeTask.
        if (scrollX >= edgeThresholds[0]
                && scrollX + deltaX < edgeThresholds[0]) {
            removeCallbacks(leftEdgeTask);
            removeCallbacks(rightEdgeTask);
            postDelayed(rightEdgeTask, 80);
        } else if (scrollX <= edgeThresholds[0]
                && scrollX + deltaX > edgeThresholds[0]) {
            removeCallbacks(leftEdgeTask);
            removeCallbacks(rightEdgeTask);
            postDelayed(leftEdgeTask, 80);
        }
        // The superclass applies the possibly clamped deltaX.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    public void setOnPageEventListener(PageChangeListener listener) {
        pageListener = listener;
    }

}
