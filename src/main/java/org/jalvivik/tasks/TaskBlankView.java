package org.jalvivik.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.Collections;

import org.jalvivik.cppfree.R;

/**
 * TaskBlankView is the placeholder row shown where a dragged task would be dropped.
 */
public class TaskBlankView extends View {
	final TaskAdapter adapter;
    // The last y coordinate of the drag over this view.
	int dropY;
	private Drawable indicator;

	/**
	 * Constructs a new TaskBlankView user the given parameters.
	 */
	public TaskBlankView(TaskAdapter adapter, Context context, View target) {
		super(context);
		this.adapter = adapter;
		indicator = context.getResources().getDrawable(R.drawable.drag_inde);
		// Sized like the dragged row, so the list does not shift when the placeholder replaces it.
		setLayoutParams(new AbsListView.LayoutParams(target.getWidth(), target.getHeight()));
	}

	/**
	 * Handles drag events over the placeholder row.
	 * 
	 * @param event
	 *            The event that is being dispatched.
	 * @return True if the event was handled successfully.
	 */
	@Override
	public boolean onDragEvent(DragEvent event) {
		boolean handled;
		if (adapter.dragMode == 0) {
			switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                handled = adapter.isTaskDrag(event);
                break;
            case DragEvent.ACTION_DROP:
                handled = adapter.applyDrop();
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Stamps the swap time that onTaskDrag uses for its 50 ms pause.
                adapter.lastSwapTime = System.currentTimeMillis();
                int mid_row = getHeight() / 2;
                int row = adapter.rows.indexOf(adapter.draggedRow);
                // The placeholder swaps toward the edge it left, judged by the last y against its
                // middle. The bounds checks keep it in place at either end.
                if (dropY > mid_row) {
                    if (row < adapter.rows.size() - 1)
                        Collections.swap(adapter.rows, row, row + 1);
                    adapter.movingDown = true;
                } else {
                    if (row != 0)
                        Collections.swap(adapter.rows, row, row - 1);
                    adapter.movingDown = false;
                }
                // The level is re-clamped against the new neighbours.
                adapter.updateDropLevel(adapter.dropLevel);
                adapter.notifyDataSetChanged();
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                dropY = (int) event.getY();
                adapter.updateDragPosition(event);
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                adapter.refresh();
                handled = true;
                break;
            default:
                handled = false;
                break;
            }
		} else {
			switch (event.getAction()) {
            // Other modes still accept the drag, so this view receives ACTION_DRAG_ENDED and
            // refresh runs.
            case DragEvent.ACTION_DRAG_STARTED:
                handled = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                adapter.refresh();
                handled = true;
                break;
            default:
                handled = false;
                break;
            }
		}
		return handled;
	}

	/**
	 * Draws the drop indicator at the current drop level.
	 * 
	 * @param canvas
	 *            The canvas on which the indicator will be drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter.dragMode == 0) {
			// The indicator starts at the drop level's indent: level 2 at 45 px is drawn from x =
			// 90.
			int left = adapter.dropLevel * adapter.indentWidth;
			indicator.setBounds(left, 0, indicator.getIntrinsicWidth() + left, canvas.getHeight());
			indicator.draw(canvas);
		}
	}
}
