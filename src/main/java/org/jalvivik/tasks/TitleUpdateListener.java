/*
 * Applies a renamed task list: it updates the list in memory, refreshes the header and the side
 * list, updates the titles when it is the list shown, and then writes the change to the store.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.utils.TaskRefreshListener;

class TitleUpdateListener implements TaskRefreshListener
{
	final TasksFragment owner;

	TitleUpdateListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onTitleChanged(String o, long payload)
	{
		TaskList taskList = TaskAccount.findTaskListById(owner.taskLists, payload);
		// An id that is not among the loaded lists is ignored, and the store is not updated
		// either.
		if (taskList != null) {
			taskList.name = o;
			owner.headerController.reloadTaskLists();
			owner.listAdapter.refresh();
			if (taskList == owner.currentList) {
				owner.updateTitles();
			}
			owner.taskStore.updateTaskList(taskList, false);
		}
	}
}
