package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.calendar.alerts.AlertService;

public abstract class TaskInsertCallback extends OperationCallback {
    final TaskWriter owner2;

    public TaskInsertCallback(TaskWriter owner) {
        super(owner);
        owner2 = owner;
    }

    @Override
    void onResult(Uri newUri, Cursor newCursor) {
        // The id must be set before the reminder and the op row, which both use task.taskId.
        task.taskId = Long.parseLong(newUri.getLastPathSegment());
        if (task.isReminderActive() && !task.isCompleted())
            owner2.scheduleReminder(AlertService.getAlarmTime(owner2.context, task.due, task.reminder));
        // With previous_id -1, applyPending calls moveAfter with no previous task.
        // task.updatedTime sets the replay order.
        owner2.insertOperation(1, task.taskId, task.parent.taskId, -1, task.tasklist.taskListId, task.updatedTime);
        onTaskReady(task);
    }

    Task task;
    public abstract void onTaskReady(Task task);
}
