/*
 * Handles Save in the new-list dialog. An empty name shows the toast message. Otherwise the name
 * and the spinner's selected account label go to the owner's callback, when one is set.
 */
package org.jalvivik.tasks.utils;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.Toast;

class NewListClickListener implements DialogInterface.OnClickListener {
	final NewListDialog owner;
	private final String message;
	private final Spinner spinner;

	NewListClickListener(NewListDialog owner, String message, Spinner spinner) {
		this.owner = owner;
		this.message = message;
		this.spinner = spinner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String listName = owner.nameField.getText().toString();
		if (listName.isEmpty()) {
			Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
		} else if (owner.callback != null){
			owner.callback.onListCreated(listName, spinner.getSelectedItem()
					.toString());
		}
	}
}
