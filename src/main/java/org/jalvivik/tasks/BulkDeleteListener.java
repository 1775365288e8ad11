/*
 * Deletes a batch of selected tasks when the page event fires, then refreshes the task adapter and
 * closes the action mode that held the selection.
 */
package org.jalvivik.tasks;

import android.view.ActionMode;

import org.jalvivik.common.view.PageEventSource;
import org.jalvivik.tasks.data.Task;

import java.util.ArrayList;
import java.util.Collections;

class BulkDeleteListener implements PageEventSource
{
	final TasksFragment owner;
	private final ArrayList items;
	private final ActionMode actionMode;

	BulkDeleteListener(TasksFragment fragment, ArrayList hist, ActionMode actionMode)
	{
		this.owner = fragment;
		this.items = hist;
		this.actionMode = actionMode;
	}

	/**
	 * The payload is ignored; the batch comes from the list passed to the constructor.
	 */
	@Override
	public void onEvent(long payload)
	{
		// Sorting by depth, deepest first, makes a subtask go through delete and detach before any
		// task above it in the tree.
		Collections.sort(items, new DescendingOrderComparator(this));
		for (Object data : items) {
			Task task = (Task) data;
			owner.taskStore.deleteTask(task, false);
			task.removeFromParent();
		}
		owner.taskAdapter.refresh();
		actionMode.finish();
	}
}
