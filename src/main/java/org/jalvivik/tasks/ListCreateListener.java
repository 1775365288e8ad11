/*
 * Creates a new task list under the named account when the create-list dialog reports a name.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.utils.NewListCallback;

class ListCreateListener implements NewListCallback
{
	final TasksFragment owner;

	ListCreateListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onListCreated(String listName, String accountName)
	{
		TaskAccount account2 = TaskAccount.findByName(owner.taskLists, accountName);
		// With no account of that name in the loaded lists, nothing is created.
		if (account2 != null) {
			int newOrder = account2.nextOrder();
			// The new list is ordered after the account's existing lists; TaskLookupCallback adds
			// it to the account once the store reports it ready.
			owner.taskStore.createTaskList(accountName, listName, newOrder, false, new TaskLookupCallback(this, owner.taskStore, accountName));
		}
	}
}
