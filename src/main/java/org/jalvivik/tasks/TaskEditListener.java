package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

/**
 * Callbacks from the task editor to the screen that hosts it.
 */
public interface TaskEditListener
{
	public void onItemDeleted(Task obsoleteEntry);

	public void onItemSaved(Task originalTask, Task newEntry);

	public void onItemOpened(Task newEntry);

	public void onCloseRequested();
}
