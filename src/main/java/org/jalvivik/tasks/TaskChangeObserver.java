/*
 * Receives a task once the store has inserted it: the task is put at the front of its list only
 * when that list is the one shown, the adapter is refreshed, and a completed task dismisses the
 * fragment's toast.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskInsertCallback;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;

class TaskChangeObserver extends TaskInsertCallback
{
	final TasksFragment fragment;

	TaskChangeObserver(TasksFragment owner, TaskWriter taskWriter)
	{
		super(taskWriter);
		fragment = owner;
	}

	@Override
	public void onTaskReady(Task task)
	{
		TaskList parentList = TaskAccount.findTaskListById(fragment.taskLists, task.tasklist.taskListId);
		if (parentList != null && fragment.isCurrentList(parentList)) {
			parentList.prependTask(task);
		}
		// The refresh runs even when the task's list isn't found or isn't shown.
		fragment.taskAdapter.refresh();
		if (task.isCompleted()) {
			fragment.dismissToast();
		}
	}
}
