/*
 * Finishes a task-list insert: it parses the new row id from the last segment of the returned Uri
 * into the list that createTaskList prepared, then passes that list to the subclass.
 */
package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

public abstract class ListInsertCallback extends OperationCallback {

    public ListInsertCallback(TaskWriter owner) {
        super(owner);
    }

    @Override
    void onResult(Uri newUri, Cursor newCursor) {
        list.taskListId = Long.parseLong(newUri.getLastPathSegment());
        onListReady(list);
    }

    public abstract void onListReady(TaskList list);
    TaskList list;
}
