package org.jalvivik.tasks;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.Collections;

/**
 * TaskListBlankView is the placeholder row shown where a dragged task list would be dropped.
 */
public class TaskListBlankView extends View {
    final TaskListAdapter adapter;

	/**
	 * Constructs a new TaskListBlankView user the given parameters.
	 */
	public TaskListBlankView(TaskListAdapter adapter, Context context, View target) {
		super(context);
		this.adapter = adapter;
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
		switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            // Only task-list drags are accepted; a TaskAdapter drag carries a Task.
            handled = event.getLocalState() instanceof TaskListItem;
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            // ENDED reaches every view that accepted the drag, so the order is saved at the
            // placeholder's position even for a drop outside the list.
            adapter.updateOrder((TaskListItem) event.getLocalState());
            handled = true;
            break;
        case DragEvent.ACTION_DRAG_EXITED:
            adapter.lastDropTime = System.currentTimeMillis();
            int mid_row = getHeight() / 2;
            int index = adapter.rows.indexOf(event.getLocalState());
            if (adapter.dragY > mid_row) {
                // Swaps only with a task-list row, so the placeholder never passes a folder header
                // and the list stays in its folder.
                if (index < adapter.rows.size() - 1 && adapter.rows.get(index + 1).type == 1) {
                    Collections.swap(adapter.rows, index, index + 1);
                    adapter.notifyDataSetChanged();
                    adapter.movingDown = true;
                }
            } else {
                if (index != 0 && adapter.rows.get(index - 1).type == 1) {
                    Collections.swap(adapter.rows, index, index - 1);
                    adapter.notifyDataSetChanged();
                    adapter.movingDown = false;
                }
            }
            handled = true;
            break;
        case DragEvent.ACTION_DRAG_LOCATION:
            adapter.dragY = (int) event.getY();
            handled = true;
            break;
        case DragEvent.ACTION_DROP:
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
		return handled;
	}

}
