/*
 * Base for results of TaskWriter's async writes; TaskWriter's completion hooks call onResult with
 * a Uri, a cursor or neither.
 */
package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

public abstract class OperationCallback {
    final TaskWriter owner;

    public OperationCallback(TaskWriter owner) {
        this.owner = owner;
    }

    abstract void onResult(Uri newUri, Cursor newCursor);
}
