/*
 * Holds one row of the pending-operations table and replays such rows on in-memory task trees.
 * createLoader queries the rows for the given lists, ordered by updated time and then by id.
 * applyPending walks that cursor and reorders or detaches tasks, but only in lists whose root task
 * is loaded. The static factories build unsaved ops, leaving rowId at -1, each with a fixed op
 * type code.
 */
package org.jalvivik.tasks.data;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;

import org.jalvivik.tasks.sync.OpsContract;
import org.jalvivik.tasks.utils.ColorPalette;

import java.util.ArrayList;

public class PendingOperation {
    public long rowId = -1L;
    public long updatedTime;
    public int opType;
    public long taskId;
    public long parentId;
    public long previousId;
    public long listId;

    /**
     * Reads by fixed index: 0 row id, 1 task, 2 op type, 3 parent, 4 previous, 5 updated time, 6
     * list, so the cursor's columns must come in that order.
     */
    public PendingOperation(Cursor c) {
        updatedTime = c.getLong(5);
        opType = c.getInt(2);
        taskId = c.getLong(1);
        parentId = c.getLong(3);
        previousId = c.getLong(4);
        listId = c.getLong(6);
        rowId = c.getLong(0);
    }

    /**
     * The selection is an IN clause over tasklist_id built from ids; sorting by _updated_time and
     * then _id fixes the order in which applyPending sees the rows.
     */
    public static Loader<Cursor> createLoader(Context context, ArrayList<Long> ids) {
        return new CursorLoader(context, OpsContract.OPS_URI,
                OpsContract.PROJECTION, ColorPalette.buildInSelection(ids, "tasklist_id"), null,
                "_updated_time, _id");
    }

    public PendingOperation() {
        // Nothing
    }

	/**
	 * An empty cursor returns at once; an op whose list, root or task can't be found is skipped
	 * without error, and op types other than -2, 1 and 2 do nothing.
	 */
	public static void applyPending(ArrayList<TaskAccount> accounts, Cursor ops) {
		if (!ops.moveToFirst())
			return;
		while (!ops.isAfterLast()) {
			PendingOperation op = new PendingOperation(ops);
			TaskList list = TaskAccount.findTaskListById(accounts, op.listId);
			// Skipped while the list is still loading
			if (list != null && list.rootTask != null) {
				Task t = list.findTaskById(op.taskId);
				if (t != null) {
					Task p = null;
					switch (op.opType) {
						// Type -2 detaches the task from its parent.
						case -2:
							t.removeFromParent();
							break;
			
						// Types 1 and 2 place the task under the parent after previousId, or with
						// a null previous when previousId is -1; if the parent is missing the op
						// is ignored.
						case 1:
						case 2:
							p = list.findTaskById(op.parentId);
							if (p != null) {
								Task previous = null;
								if (op.previousId != -1)
									previous = list.findTaskById(op.previousId);
								t.moveAfter(p, previous);
							}
							break;
					}
				}
			}
			// The cursor must advance for every row, skipped ones included, or the loop never
			// ends.
			ops.moveToNext();
		}
	}
    /**
     * Parent and previous are -1 and the updated time is 0, so this op sorts ahead of any stamped
     * op.
     */
    public static PendingOperation newLocalInsertOp(long taskId, long listId) {
        PendingOperation op = new PendingOperation();
        op.taskId = taskId;
        op.listId = listId;
        op.updatedTime = 0L;
        op.parentId = -1;
        op.previousId = -1;
        op.opType = 1;
        return op;
    }
    /**
     * Only the task id and updated time are set; parent, previous and list keep their default of
     * 0.
     */
    public static PendingOperation newLocalUpdateOp(Task task) {
        PendingOperation op = new PendingOperation();
        op.taskId = task.taskId;
        op.updatedTime = task.updatedTime;
        op.opType = 11;
        return op;
    }

    public static PendingOperation newLocalDeleteOp(Task task) {
        PendingOperation op = new PendingOperation();
        op.taskId = task.taskId;
        op.updatedTime = task.updatedTime;
        op.opType = 0;
        return op;
    }

    /**
     * Cloud ops carry only a type and a time; taskId stays 0.
     */
    public static PendingOperation newCloudUpdateOp(long updatedTime) {
        PendingOperation op = new PendingOperation();
        op.opType = 12;
        op.updatedTime = updatedTime;
        return op;
    }

    public static PendingOperation newCloudMoveOp(long updatedTime) {
        PendingOperation op = new PendingOperation();
        op.opType = 13;
        op.updatedTime = updatedTime;
        return op;
    }

    public static PendingOperation newCloudDeleteOp(long updatedTime) {
        PendingOperation op = new PendingOperation();
        op.opType = 14;
        op.updatedTime = updatedTime;
        return op;
    }
}
