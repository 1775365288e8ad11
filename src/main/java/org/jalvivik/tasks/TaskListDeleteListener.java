package org.jalvivik.tasks;

import org.jalvivik.common.view.PageEventSource;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.TaskList;

class TaskListDeleteListener implements PageEventSource
{
	final TasksFragment owner;

	TaskListDeleteListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onEvent(long payload)
	{
		TaskList taskList = TaskAccount.findTaskListById(owner.taskLists, payload);
		if (taskList != null) {
			// Before the shown list is removed, the selection moves to the list preceding it in
			// its group, or following it when it is the first.
			if (owner.currentList == taskList) {
				int togoIndex = taskList.group.tasks.indexOf(taskList);
				if (togoIndex > 0) {
					togoIndex--;
				} else {
					togoIndex++;
				}
				owner.modeChanged = false;
				owner.applyListSelection(taskList.group.tasks.get(togoIndex), owner.allListState, owner.sortMode);
			}
			taskList.group.removeTask(taskList);
			owner.headerController.reloadTaskLists();
			owner.listAdapter.refresh();
		}
		// The store delete is issued whether or not the id was found in memory.
		owner.taskStore.deleteTaskList(payload, false);
	}
}
