/*
 * On a page event whose payload is a task list id, asks the store to show that list's completed
 * tasks, but only if the list exists in the fragment's loaded lists.
 */
package org.jalvivik.tasks;

import org.jalvivik.common.view.PageEventSource;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.TaskList;

class SelectionCheckListener implements PageEventSource
{
	final TasksFragment owner;

	SelectionCheckListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onEvent(long payload)
	{
		TaskList taskList = TaskAccount.findTaskListById(owner.taskLists, payload);
		if (taskList != null) {
			owner.taskStore.showCompletedTasks(payload, true);
		}
	}
}
