package org.jalvivik.tasks.utils;

/**
 * accountName is the toString() of the TaskAccount chosen in the spinner.
 */
public interface NewListCallback {
	void onListCreated(String listName, String accountName);
}
