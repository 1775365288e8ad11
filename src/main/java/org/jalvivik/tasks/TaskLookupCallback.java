/*
 * Adds a newly created task list to its account once the store reports it ready, then refreshes
 * the side list and the header's list choices.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.ListInsertCallback;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;

class TaskLookupCallback extends ListInsertCallback
{
	final ListCreateListener callback;
	private final String key;

	TaskLookupCallback(ListCreateListener createListCallback, TaskWriter taskWriter, String accountName)
	{
		super(taskWriter);
		callback = createListCallback;
		key = accountName;
	}

	@Override
	public void onListReady(TaskList taskList)
	{
		// The account is looked up again by its stored name rather than held as an object, and if
		// it is no longer among the loaded lists, the new list is not added.
		TaskAccount account2 = TaskAccount.findByName(callback.owner.taskLists, key);
		if (account2 != null) {
			account2.addTask(taskList);
			callback.owner.listAdapter.refresh();
			callback.owner.headerController.reloadTaskLists();
		}
	}
}
