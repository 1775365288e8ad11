/*
 * Stores the tapped sort row in the owner's selectedIndex; the dialog stays open until a share
 * button is pressed.
 */
package org.jalvivik.tasks.utils;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {
	final SortShareDialog owner;

	SortChoiceListener(SortShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.selectedIndex = which;
	}
}
