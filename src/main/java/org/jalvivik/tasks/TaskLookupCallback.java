package org.jalvivik.tasks;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.ListInsertCallback;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;

class TaskLookupCallback extends ListInsertCallback
{
	final TaskUpdateCallback owner5;
	private final String key;

	TaskLookupCallback(TaskUpdateCallback createListCallback, TaskWriter taskWriter, String accountName)
	{
		super(taskWriter);
		owner5 = createListCallback;
		key = accountName;
	}

	@Override
	public void onListReady(TaskList taskList)
	{
		// The account is looked up again by name; if it is no longer found, the created list is
		// not added in memory.
		TaskAccount account2 = TaskAccount.findByName(owner5.owner.taskLists, key);
		if (account2 != null) {
			account2.addTask(taskList);
			owner5.owner.listAdapter.refresh();
			owner5.owner.headerController.reloadTaskLists();
		}
	}
}
