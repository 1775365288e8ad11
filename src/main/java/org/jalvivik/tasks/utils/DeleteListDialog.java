/*
 * Builds a confirmation dialog carrying the list's id and the delete-list message, then hands
 * itself to the editor's onObjectSelected with code 2.
 */
package org.jalvivik.tasks.utils;

import org.jalvivik.cppfree.R;
import org.jalvivik.common.view.ConfirmDialog;
import org.jalvivik.tasks.TaskEditorView;
import org.jalvivik.tasks.data.TaskList;

public class DeleteListDialog extends ConfirmDialog {

	public DeleteListDialog(TaskEditorView parentEditor, TaskList list) {
		super(parentEditor.getActivity(), list.taskListId, R.string.ay_message_delete_list);
		parentEditor.onObjectSelected(this, 2);
	}
}
