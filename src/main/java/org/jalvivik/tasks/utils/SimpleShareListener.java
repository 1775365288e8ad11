/*
 * Neutral-button handler that sends the current sort index with verbose false, plus whichever list
 * or tasks the dialog holds.
 */
package org.jalvivik.tasks.utils;

import android.content.DialogInterface;

class SimpleShareListener implements DialogInterface.OnClickListener {
	final SortShareDialog owner;

	SimpleShareListener(SortShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onShareChosen(owner.selectedIndex, false, owner.taskList, owner.items);
	}
}
