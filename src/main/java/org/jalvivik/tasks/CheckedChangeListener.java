/*
 * Reapplies the current list and sort mode with list state 1 when checked or 0 when unchecked,
 * then refreshes the side panel's enabled state from whether a filter applies.
 */
package org.jalvivik.tasks;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final TasksFragment owner;

	CheckedChangeListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.selectList(owner.currentList, isChecked ? 1 : 0, owner.sortMode);
		owner.sidePanelAdapter.setEnabledState(owner.hasFilter());
	}
}
