package org.jalvivik.tasks;

import android.view.View;

class TitleClickListener implements View.OnClickListener
{
	final TasksFragment owner;

	TitleClickListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// In all-lists mode, or with no current list, the account to sync is null (every account).
		String account = null;
		if (!owner.isAllListMode() && owner.currentList != null) {
			account = owner.currentList.group.name;
		}
		owner.settingsManager.requestAccountSync(account);
	}
}
