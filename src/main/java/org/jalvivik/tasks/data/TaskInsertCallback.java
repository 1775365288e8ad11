/*
 * Finishes a task insert. It stores the new id taken from the Uri and schedules an alarm when the
 * reminder is active and the task is not completed. It then queues an op row of type 1 under the
 * task's parent and list, with previous id -1, and hands the task on.
 */
package org.jalvivik.tasks.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.calendar.alerts.AlertService;

public abstract class TaskInsertCallback extends OperationCallback {

    public TaskInsertCallback(TaskWriter owner) {
        super(owner);
    }

    @Override
    void onResult(Uri newUri, Cursor newCursor) {
        task.taskId = Long.parseLong(newUri.getLastPathSegment());
        if (task.isReminderActive() && !task.isCompleted())
            owner.scheduleReminder(AlertService.getAlarmTime(owner.context, task.due, task.reminder));
        owner.insertOperation(1, task.taskId, task.parent.taskId, -1, task.tasklist.taskListId, task.updatedTime);
        onTaskReady(task);
    }

    Task task;
    public abstract void onTaskReady(Task task);
}
