/*
 * Positive-button handler that sends the current sort index with verbose true, plus the dialog's
 * list or tasks.
 */
package org.jalvivik.tasks.utils;

import android.content.DialogInterface;

class VerboseShareListener implements DialogInterface.OnClickListener {
	final SortShareDialog owner;

	VerboseShareListener(SortShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onShareChosen(owner.selectedIndex, true, owner.taskList, owner.items);
	}
}
