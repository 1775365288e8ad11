package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

public class ReminderCallback extends OperationCallback {
    final TaskWriter owner7;

    public ReminderCallback(TaskWriter owner) {
        super(owner);
        owner7 = owner;
    }

    @Override
    void onResult(Uri newUri, Cursor newCursor) {
        // Fires only when a result reaches onResult. moveTasksToList passes it when a reminder
        // must be cancelled.
        owner7.sendReminderBroadcast();
    }
}
