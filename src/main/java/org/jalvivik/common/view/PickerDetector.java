package org.jalvivik.common.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The touch side of a picker: a touch that starts inside the trigger bounds belongs to the picker.
 * Once it moves past the touch slop the picker shows at the pointer; the moves that follow go to
 * the picker until the lift.
 */
public abstract class PickerDetector {
	private final Activity activity;
	private final int touchSlop;
	/** The trigger area, in the coordinates of the events given. */
	Rect bounds = new Rect();
	float pointerX;
	float pointerY;
	long eventTime;
	private boolean picking;
	private boolean shown;

	public PickerDetector(Activity activity) {
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public Activity getActivity() {
		return activity;
	}

	public int dpToPx(int dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	public boolean isPicking() {
		return picking;
	}

	public boolean isAnimating() {
		return false;
	}

	/** Stores the point where the touch started. */
	public abstract void setAnchor(float x, float y);

	/** The pointer moved while picking; true when the move was used. */
	public abstract boolean onPointerMove();

	public abstract void showPicker();

	/** The picker's action mode ended. */
	public abstract void onDismiss();

	/** The pointer was lifted or the touch cancelled while picking. */
	public abstract void onCancel();

	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		eventTime = ev.getEventTime();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			picking = bounds.contains((int) x, (int) y);
			if (picking) {
				setAnchor(x, y);
				pointerX = x;
				pointerY = y;
			}
			return picking;
		case MotionEvent.ACTION_MOVE:
			if (!picking) {
				return false;
			}
			if (shown) {
				pointerX = x;
				pointerY = y;
				return onPointerMove();
			}
			if (Math.hypot(x - pointerX, y - pointerY) > touchSlop) {
				pointerX = x;
				pointerY = y;
				shown = true;
				showPicker();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!picking) {
				return false;
			}
			picking = false;
			if (shown) {
				shown = false;
				onCancel();
			}
			return true;
		default:
			return picking;
		}
	}
}
