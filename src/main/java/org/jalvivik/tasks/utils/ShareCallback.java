/*
 * Receives a share choice: sort index, verbose flag, and either the list or the tasks, with the
 * other null.
 */
package org.jalvivik.tasks.utils;

import java.util.ArrayList;

import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;

public interface ShareCallback {
	void onShareChosen(final int sortIndex,final boolean verbose, TaskList taskList, ArrayList<Task> tasks);
}
