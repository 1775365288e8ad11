/*
 * Clicking the attached view clears the completed tasks through the fragment.
 */
package org.jalvivik.tasks;

import android.view.View;

class AddClickListener implements View.OnClickListener
{
	final TasksFragment owner;

	AddClickListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		owner.clearCompletedTasks();
	}
}
