/*
 * Pairs a local task list's row id with its cloud id, taken from cursor columns 0 and 1.
 */
package org.jalvivik.tasks.sync;

import android.database.Cursor;

class TaskListRecord {

    long listId;
    String googleId;
    final SyncEngine owner;

    public TaskListRecord(SyncEngine owner, Cursor c)
    {
        super();
        this.owner = owner;
        listId = c.getLong(0);
        googleId = c.getString(1);
    }
}
