/*
 * Reselects the fragment's current list with the value 2 as the list-state argument, keeping the
 * current sort mode.
 */
package org.jalvivik.tasks;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	final TasksFragment owner;

	ActionClickListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		owner.selectList(owner.currentList, 2, owner.sortMode);
	}
}
