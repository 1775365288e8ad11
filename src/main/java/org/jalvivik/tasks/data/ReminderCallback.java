/*
 * When its write finishes, asks the owning writer to broadcast the reminder intent to
 * AlertReceiver.
 */
package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

public class ReminderCallback extends OperationCallback {

    public ReminderCallback(TaskWriter owner) {
        super(owner);
    }

    @Override
    void onResult(Uri newUri, Cursor newCursor) {
        owner.sendReminderBroadcast();
    }
}
