package org.jalvivik.tasks.utils;

/**
 * Receives a list's new name from the rename dialog.
 */
public interface TaskRefreshListener {
	void onTitleChanged(String newTitle, long taskListId);
}
