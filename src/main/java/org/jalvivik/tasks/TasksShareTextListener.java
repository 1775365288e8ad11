/*
 * Shares text it receives by passing it to the fragment's shareText.
 */
package org.jalvivik.tasks;

class TasksShareTextListener implements TextResultListener
{

	final TasksFragment owner;

	TasksShareTextListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onTextResult(String o)
	{
		owner.shareText(o);
	}
}
