/*
 * Turns edits to tasks, task lists and the pending-operations table into async content-provider
 * writes through the base class's startInsert, startUpdate and startBatch. Edits that reshape a
 * task tree also write op rows to OpsContract.OPS_URI, which PendingOperation later reads back and
 * replays. Each method taking localFlag uses the TASKS_URI/TASKLISTS_URI family when it is true
 * and the ALT family when it is false. Completion hooks forward results to an OperationCallback
 * passed as the cookie. Reminder changes either post a delayed alarm refresh or broadcast the
 * reminder intent.
 */
package org.jalvivik.tasks.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import org.jalvivik.tasks.sync.OpsContract;
import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.jalvivik.tasks.utils.ColorPalette;

import java.util.ArrayList;

public class TaskWriter extends com.android.calendar.AsyncContentWriter {
	/**
	 * The callbacks and AlertRefreshRunnable read this directly for alarms and broadcasts.
	 */
	Context context;
	
	public TaskWriter(Context context) {
		super(context);
		this.context = context;
	}

	// Alerts are only refreshed for times no more than a day in the past
	void scheduleReminder(long time) {
		long now = System.currentTimeMillis();
		if (now - time > DateUtils.DAY_IN_MILLIS)
			return;
		// Posts the refresh 500 ms later; a future time always passes the check above, since now
		// minus a later time is negative.
		handler.postDelayed(new AlertRefreshRunnable(this, time), 500);
	}

	/**
	 * Keeps the order of the tree list it is given.
	 */
	private ArrayList<Long> collectTaskIds(ArrayList<Task> tree) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Task t : tree)
			ids.add(t.taskId);
		return ids;
	}

	/**
	 * The updated time goes into "_updated_time", and createLoader sorts op rows by that column, so
	 * this value sets the replay order.
	 */
	private ContentValues buildOperationValues(int opType, long taskId, long parentId, long previousId, long listId, long updatedTime) {
		ContentValues op = new ContentValues();
		op.put("op", opType);
		op.put("task_id", taskId);
		op.put("parent_id", parentId);
		op.put("previous_id", previousId);
		op.put("tasklist_id", listId);
		op.put("_updated_time", updatedTime);
		return op;
	}
	/**
	 * Inserts a single op row with no callback; TaskInsertCallback and moveTask both use it.
	 */
	void insertOperation(int opType, long taskId, long parentId, long previousId, long listId, long updatedTime) {
		ContentValues op = buildOperationValues(opType, taskId, parentId, previousId, listId, updatedTime);
		startInsert(0, null, OpsContract.OPS_URI, op, 0);
	}
	/**
	 * Copies the editable fields and stamps _updated_time with now. A task that is not completed,
	 * has no due, or has a reminder of Long.MAX_VALUE gets SQL NULL in that column instead of a
	 * value. Only fillTaskLinks adds parent and list ids.
	 */
	private ContentValues fillTaskValues(Task task, ContentValues values) {
		values.put("_updated_time", System.currentTimeMillis());
		if (task.isCompleted())
			values.put("completed_time", task.completedTime);
		else
			values.putNull("completed_time");
		if (task.hasDue())
			values.put("due", task.due);
		else
			values.putNull("due");
		if (task.reminder != Long.MAX_VALUE)
			values.put("reminder", task.reminder);
		else
			values.putNull("reminder");
		values.put("reminder_state", task.reminderState);
		values.put("notes", task.notes);
		values.put("title", task.title);
		values.put("rrule", task.rrule);
		values.put("priority", task.priority);
		values.put("reminder_ongoing", task.reminderOngoing);
		values.put("reminder_icon", task.reminderIcon);
		return values;
	}
	/**
	 * Used for inserts, where the new row needs its parent and list ids; task.parent and
	 * task.tasklist must be non-null.
	 */
	private ContentValues fillTaskLinks(Task task, ContentValues values) {
		values = fillTaskValues(task, values);
		values.put("parent_id", task.parent.taskId);
		values.put("tasklist_id", task.tasklist.taskListId);
		return values;
	}
	/**
	 * The list object is built before the insert and parked on the callback, and
	 * ListInsertCallback fills in its id from the returned Uri. The _sync_state of -1 written here
	 * is the value deleteTaskList's delete matches.
	 */
	public void createTaskList(String account, String title, int order, boolean localFlag, final ListInsertCallback callback) {
		Uri uri = localFlag ? TaskListsContract.TASKLISTS_URI : TaskListsContract.TASKLISTS_ALT_URI;
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("_updated_time", System.currentTimeMillis());
		values.put("title", title);
		values.put("my_order", order);
		values.put("_sync_state", -1);

		TaskList list = new TaskList();
		list.isDefault = false;
		list.order = order;
		list.name = title;
		list.rootTask = Task.createRoot();
		callback.list = list;
		startInsert(0, callback, uri, values, 0);
	}
	/**
	 * Marks the rows whose ids are in lids as hidden in one update and adds a type 3 op for each
	 * localIds entry, with the negated id as task id and the id as list id, all in one batch. An
	 * empty lids returns early, so localIds are dropped as well.
	 */
	public void hideTaskLists(ArrayList<Long> lids, ArrayList<Long> localIds, boolean localFlag) {
		if (lids.size() == 0)
			return;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;

        ContentValues values = new ContentValues();
        values.put("hidden", true);
		ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
		b.withSelection(ColorPalette.buildInSelection(lids, "_id"), null);
		b.withValues(values);
		ops.add(b.build());

		for (long id: localIds)
			ops.add(ContentProviderOperation
					.newInsert(OpsContract.OPS_URI)
					.withValues(buildOperationValues(3,
							-id, 0, 0, id, System.currentTimeMillis())).build());

		startBatch(0, null, "org.jalvivik.cppfree", ops, 0);
	}
	/**
	 * A single update sets completion for all the given tasks through an IN clause on their ids;
	 * reopening also clears hidden and reminder_state. An empty list does nothing.
	 */
	public void updateTasksCompletion(ArrayList<Task> tasks, boolean completed, boolean localFlag) {
		if (tasks.size() == 0)
			return;
        Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;

        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
		if (completed) {
			values.put("completed_time", now);
		} else {
			values.putNull("completed_time");
			// Cleanup other columns (clear hidden state and reminder flag)
			values.put("hidden", false);
			values.put("reminder_state", 0);
		}
		values.put("_updated_time", now);
		ArrayList<Long> taskIds = new ArrayList<Long>(tasks.size());
		for (Task t : tasks)
			taskIds.add(t.taskId);
        String where = ColorPalette.buildInSelection(taskIds, "_id");
		startUpdate(0, null, uri, values, where, null, 0);

		// For tasks with an rrule, the in-memory due is written back row by row, queued after the
		// completion update.
		if (completed) for (Task task : tasks) {
			if (task.rrule == null)
				continue;
			ContentValues due = new ContentValues();
			due.put("due", task.due);
			String c = "_id = ? ";
			String[] cargs = { Long.toString(task.taskId) };
			startUpdate(0, null, uri, due, c, cargs, 0);
		}

		// On completion one broadcast is enough, so the loop stops at the first task with an
		// active reminder; on reopening, each task with a reminder gets its own alarm refresh.
		for (Task task : tasks) {
			if (completed) {
				if (task.isReminderActive()) {
					sendReminderBroadcast();
					break;
				}
			} else {
				if (task.hasReminder())
					scheduleReminder(com.android.calendar.alerts.AlertService.getAlarmTime(context, task.due, task.reminder));
			}
		}
	}

	// Move within the task list
	public void moveTask(PendingOperation localOp, boolean localFlag) {
		// The op row is queued before the task update. Only parent_id changes on the task row; the
		// position after previousId lives only in the op, which applyPending replays through
		// moveAfter.
		insertOperation(2, localOp.taskId, localOp.parentId,
                localOp.previousId, localOp.listId, localOp.updatedTime);

        Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;
        ContentValues values = new ContentValues();
		values.put("parent_id", localOp.parentId);
		String c = "_id = ? ";
		String[] cargs = { Long.toString(localOp.taskId) };
		startUpdate(0, null, uri, values, c, cargs, 0);
	}
    /**
     * Writes only priority, always to TASKS_ALT_URI, with no choice by localFlag.
     */
    public void setPriority(Task task, int priority) {
        ContentValues values = new ContentValues();
        values.put("priority", priority);
        startUpdate(0, null, TasksContract.TASKS_ALT_URI, values, "_id = ? ", new String[]{Long.toString(task.taskId)}, 0);
    }
	public void updateTask(Task task, Task originTask, boolean localFlag) {
        Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;

        ContentValues values = new ContentValues();
        values = fillTaskValues(task, values);
		// A reminder counts as changed when AlertService.getAlarmTime gives different values for the old and
		// new due/reminder pairs, or when the icon or ongoing flag differs.
		boolean reminderUpdated
			= com.android.calendar.alerts.AlertService.getAlarmTime(context, originTask.due, originTask.reminder)
			- com.android.calendar.alerts.AlertService.getAlarmTime(context, task.due, task.reminder) != 0
			|| task.reminderIcon != originTask.reminderIcon
			|| task.reminderOngoing != originTask.reminderOngoing;
		// Only a reminder_state of -3 is replaced, by 5, when the reminder changed; any other
		// state keeps the value fillTaskValues wrote.
		if (reminderUpdated && task.reminderState == -3)
			values.put("reminder_state", 5);

		String c = "_id = ? ";
			String[] cargs = { Long.toString(task.taskId) };
		startUpdate(0, null, uri, values, c, cargs, 0);

		// Broadcasts when the old reminder was active and now either is gone or had its old alarm
		// time already pass, e.g. an alarm at 9:00 edited at 10:00.
		if (originTask.isReminderActive() && (!task.hasReminder()
					|| com.android.calendar.alerts.AlertService.getAlarmTime(context, originTask.due, originTask.reminder)
					< System.currentTimeMillis()))
			sendReminderBroadcast();
		// Reschedules if the alarm changed and a reminder exists, or if the reminder is still
		// active, but only while the task is open; scheduleReminder then drops times more than a
		// day old.
		if ((reminderUpdated && task.hasReminder() || task.isReminderActive())
				&& !task.isCompleted())
			scheduleReminder(com.android.calendar.alerts.AlertService.getAlarmTime(context, task.due, task.reminder));
	}
	/**
	 * Sends an explicit intent to AlertReceiver with the reminder action; it is used after
	 * reminders are completed, removed or deleted.
	 */
	final void sendReminderBroadcast() {
		Intent remindersIntent = new Intent();
		remindersIntent.setClass(context, com.android.calendar.alerts.AlertReceiver.class);
		remindersIntent.setAction("org.jalvivik.tasks.REMINDER");
		context.sendBroadcast(remindersIntent);
	}
	// Transition from one task list to another
	public void moveTasksToList(Task task, TaskList targetList, boolean localFlag) {
		// Read before the loop below reassigns tasklist on each task. Rather than changing list
		// ids, the method marks the old rows deleted and inserts copies in the target list, all in
		// one batch, so later steps can reference the ids of earlier inserts.
		long originListId = task.tasklist.taskListId;
		Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Template for each copy's op row: type 1, list set to the target, parent and previous -1
		// unless a back reference replaces the parent.
		ContentValues opCvs = new ContentValues();
		opCvs.put("op", 1);
		opCvs.put("parent_id", -1);
		opCvs.put("previous_id", -1);
		opCvs.put("tasklist_id", targetList.taskListId);

		ContentValues values = new ContentValues();
		values.put("_deleted", 1);
		values.put("_updated_time", System.currentTimeMillis());

		ArrayList<Task> flatTree = task.flattenTreeReversed();
		// If any moved task has an active reminder, the batch gets a ReminderCallback so that a
		// broadcast follows.
		boolean reminderAbort = false;
		for (Task t : flatTree) {
			if (!reminderAbort && t.isReminderActive())
				reminderAbort = true;
		}
		ArrayList<Long> ids = collectTaskIds(flatTree);
		// remove(0) uses the int overload, so it drops the first id by position rather than an id
		// equal to 0; the remaining ids are marked deleted as subtasks.
		ids.remove(0);
		// Delete subtasks
		if (ids.size() > 0)
			ops.add(ContentProviderOperation.newUpdate(uri)
					.withSelection(ColorPalette.buildInSelection(ids, "_id"), null)
					.withValues(new ContentValues(values)).build());

		// The subtasks get _deleted 1 and the moved task gets 2. values is copied for each builder
		// because it changes again afterwards.
		values.put("_deleted", 2);
		// Delete the task
        ops.add(ContentProviderOperation.newUpdate(uri)
                .withSelection("_id = ? ", new String[]{Long.toString(task.taskId)})
                .withValues(new ContentValues(values)).build());

        ContentValues delOp = new ContentValues();
		// Stamped one millisecond before now, so in the _updated_time sort this detach op replays
		// ahead of the type 1 ops stamped below.
		delOp.put("_updated_time", System.currentTimeMillis() - 1);
        delOp.put("op", -2);
        delOp.put("task_id", task.taskId);
        delOp.put("tasklist_id", originListId);
        ops.add(ContentProviderOperation.newInsert(OpsContract.OPS_URI).withValues(delOp).build());

        opCvs.put("_updated_time", System.currentTimeMillis());

		// Recreate tasks on the target list
		ArrayList<Integer> backReferences = new ArrayList<Integer>(5);
		for (int i = 0; i < flatTree.size(); ++i) {
            // Clearing drops _deleted from the delete step; without it, the copies would be
            // inserted as deleted.
            values.clear();
			Task t = flatTree.get(i);
			// Changes the in-memory tasks to point at the target list before the batch has run.
			t.tasklist = targetList;
			values.put("tasklist_id", targetList.taskListId);
			// The -1 stays on the top row; for deeper rows the back reference below supplies
			// parent_id instead.
			values.put("parent_id", -1);
			// Depths are taken relative to the moved task, which becomes top-level in the target.
			int depth = t.depth - task.depth;
			while (backReferences.size() <= depth)
				backReferences.add(-1);
			backReferences.set(depth, ops.size());
            values = fillTaskValues(t, values);
            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(uri)
                    .withValues(new ContentValues(values));
			if (depth > 0)
				b.withValueBackReference("parent_id", backReferences.get(depth - 1));
			ops.add(b.build());

			// The op row takes task_id from the result of the insert just added; a back reference
			// to an insert yields the new row's id.
			int ref = ops.size() - 1;
			ContentProviderOperation.Builder r = ContentProviderOperation.newInsert(OpsContract.OPS_URI)
					.withValues(new ContentValues(opCvs))
					.withValueBackReference("task_id", ref);
			if (depth > 0)
				r.withValueBackReference("parent_id", backReferences.get(depth - 1));
			ops.add(r.build());
		}

		// The callback broadcasts once the batch completes.
		startBatch(0, reminderAbort ? new ReminderCallback(this) : null, "org.jalvivik.cppfree", ops, 0);
	}
	/**
	 * A childless task is soft-deleted with one update. A task with children first has each child
	 * lifted to its own parent in a batch, with a type 2 op per child that names the deleted task
	 * as previous id, and then the task itself is deleted.
	 */
	public void deleteTask(Task task, boolean localFlag) {
        Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;

		ContentValues values = new ContentValues();
		values.putNull("reminder");
		boolean reminderAbort = false;
		if (task.children.size() != 0) {
			ContentValues delOp = new ContentValues();
            // Child ops are stamped 2 ms before now and the task's -2 op 1 ms after, so replay
            // moves the children out before it detaches the task.
            delOp.put("_updated_time", System.currentTimeMillis() - 2);
            delOp.put("op", 2);
			delOp.put("parent_id", task.parent.taskId);
			delOp.put("previous_id", task.taskId);
			delOp.put("tasklist_id", task.tasklist.taskListId);

			// Room for two ops per child plus two for the task itself.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(task.children.size() * 2 + 2);
			// Children are queued from last to first.
			for (int i = task.children.size() - 1; i >= 0; --i) {
				Task c = task.children.get(i);
				ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
				b.withValue("parent_id", task.parent.taskId)
					.withSelection("_id = ? ", new String[] {Long.toString(c.taskId)});
				ops.add(b.build());
				ContentProviderOperation.Builder r = ContentProviderOperation.newInsert(OpsContract.OPS_URI);
				ContentValues cOp = new ContentValues(delOp);
				cOp.put("task_id", c.taskId);
				r.withValues(cOp);
				ops.add(r.build());
				if (!reminderAbort && c.isReminderActive())
					reminderAbort = true;
			}
			ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
			b.withValue("_deleted", 2)
					.withValue("_updated_time", System.currentTimeMillis() + 1)
					.withValue("reminder_state", 4)
					.withSelection("_id = ? ", new String[]{Long.toString(task.taskId)});
			ops.add(b.build());
			ContentProviderOperation.Builder r = ContentProviderOperation.newInsert(OpsContract.OPS_URI);
			r.withValue("_updated_time", System.currentTimeMillis() + 1)
					.withValue("op", -2)
					.withValue("task_id", Long.toString(task.taskId))
					.withValue("tasklist_id", Long.toString(task.tasklist.taskListId));
			ops.add(r.build());
			startBatch(0, null, "org.jalvivik.cppfree", ops, 0);
		} else {
			// Only this path uses values, so the reminder column is cleared only for a childless
			// task; the other path sets reminder_state 4 but keeps the reminder.
			values.put("_updated_time", System.currentTimeMillis());
			values.put("_deleted", 1);
			values.putNull("reminder");
			values.put("reminder_state", 4);
			String c = "_id = ? ";
			String[] cargs = { Long.toString(task.taskId) };
			startUpdate(0, null, uri, values, c, cargs, 0);
		}

		// Broadcasts if the task or any re-parented child had an active reminder.
		if (task.isReminderActive() || reminderAbort)
			sendReminderBroadcast();
	}
	/**
	 * Needs the parent and list links. A null callback becomes a NoOpTaskCallback, so the id is
	 * still stored, the alarm scheduled and the op logged on completion.
	 */
	public void insertTask(Task task, boolean localFlag, TaskInsertCallback callback) {
		Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;
		ContentValues values = new ContentValues();
		values = fillTaskLinks(task, values);
        TaskInsertCallback insertCallback = callback == null ? new NoOpTaskCallback(this) : callback;
		insertCallback.task = task;
		startInsert(0, insertCallback, uri, values, 0);
	}
	/**
	 * Reopens and unhides every non-deleted completed task in the list; reminders are left
	 * untouched.
	 */
	public void showCompletedTasks(long listId, boolean localFlag) {
		Uri uri = localFlag ? TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI;
		ContentValues values = new ContentValues();
		values.putNull("completed_time");
		values.put("hidden", false);
		values.put("_updated_time", System.currentTimeMillis());
		String where = "tasklist_id =? AND _deleted = 0 AND completed_time IS NOT NULL ";
		String[] args = {Long.toString(listId)};
		startUpdate(0, null, uri, values, where, args, 0);
	}
	/**
	 * list.group must be set, since its name is stored as the account.
	 */
	public void updateTaskList(TaskList list, boolean localFlag) {
		Uri uri = localFlag ? TaskListsContract.TASKLISTS_URI : TaskListsContract.TASKLISTS_ALT_URI;
		ContentValues values = new ContentValues();
		values.put("account", list.group.name);
		values.put("_updated_time", System.currentTimeMillis());
		values.put("title", list.name);
		String c = "_id = ? ";

		String[] cargs = { Long.toString(list.taskListId) };
		startUpdate(0, null, uri, values, c, cargs, 0);
	}
	/**
	 * Issues a delete for the list row only when its _sync_state is -1, the value createTaskList
	 * writes. It then sets _sync_state -2 by id, which affects the row only if the delete left it.
	 * Deletes for the list's tasks and op rows follow in the same batch.
	 */
	public void deleteTaskList(long taskListId, boolean localFlag) {
		Uri uri = localFlag ? TaskListsContract.TASKLISTS_URI : TaskListsContract.TASKLISTS_ALT_URI;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(uri);
		String c = "_id = ?  AND _sync_state = ? ";
		String[] cargs = { Long.toString(taskListId), Integer.toString(-1) };
		b.withSelection(c, cargs);
		ops.add(b.build());
		ContentProviderOperation.Builder ob = ContentProviderOperation.newUpdate(uri);
		ContentValues values = new ContentValues();
		values.put("_sync_state", -2);
		c = "_id = ? ";
		cargs = new String[]{ Long.toString(taskListId) };
		ob.withSelection(c, cargs);
		ob.withValues(values);
		ops.add(ob.build());
		ContentProviderOperation.Builder tb = ContentProviderOperation.newDelete(localFlag ?
                TasksContract.TASKS_URI : TasksContract.TASKS_ALT_URI);
		c = "tasklist_id = ? ";
		cargs = new String[] {Long.toString(taskListId)};
		tb.withSelection(c, cargs);
		ops.add(tb.build());
		ContentProviderOperation.Builder ab = ContentProviderOperation.newDelete(OpsContract.OPS_URI);
		c = "tasklist_id = ? ";
		cargs = new String[] {Long.toString(taskListId)};
		ab.withSelection(c, cargs);
		ops.add(ab.build());

		startBatch(0, null, "org.jalvivik.cppfree", ops, 0);
	}
	/**
	 * Writes only my_order and stamps no _updated_time.
	 */
	public void setTaskListOrder(TaskList list, boolean localFlag) {
		Uri uri = localFlag ? TaskListsContract.TASKLISTS_URI : TaskListsContract.TASKLISTS_ALT_URI;
		ContentValues values = new ContentValues();
		values.put("my_order", list.order);
		String c = "_id = ? ";
		String[] cargs = { Long.toString(list.taskListId) };
		startUpdate(0, null, uri, values, c, cargs, 0);
	}

	/**
	 * Defers to the base class only; no OperationCallback hears of deletes or updates, and every
	 * startUpdate here passes a null cookie.
	 */
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

	/**
	 * The cursor is closed once the callback returns, so a callback must not keep it.
	 */
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cookie instanceof OperationCallback)
			((OperationCallback)cookie).onResult(null, cursor);
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Passes on the new row's Uri; TaskInsertCallback and ListInsertCallback parse the id from its
	 * last segment.
	 */
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		if (cookie instanceof OperationCallback)
			((OperationCallback)cookie).onResult(uri, null);
	}

	/**
	 * Batch results are dropped; the callback learns only that the batch completed.
	 */
	@Override
	protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
		if (cookie instanceof OperationCallback)
			((OperationCallback)cookie).onResult(null, null);
	}
}
