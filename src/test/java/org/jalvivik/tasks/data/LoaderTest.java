/*
 * Checks that TaskDataLoader replays queued rows of the ops table on top of the stored task tree.
 * The test seeds lists for two accounts and a chain A, B, C, D in Work, queues a move and a
 * removal, and starts the list load. The listener's first callback starts the accounts load, and
 * the second stores the result. The test polls for that result, then checks the order, depth and
 * parent of every task in the flattened tree.
 */
package org.jalvivik.tasks.data;

import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.resolver;
import static org.jalvivik.tasks.data.Rows.task;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;

import java.util.ArrayList;

import org.jalvivik.tasks.sync.OpsContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** D2: TaskDataLoader builds the tree of a host, then replays the queued ops onto it. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest implements TaskDataListener {
	TaskDataLoader loader;
	ArrayList<TaskAccount> loaded;

	@Test
	public void treeWithQueuedOpsReplayed() throws Exception {
		long l = list("a@example.com", "Work");
		list("b@example.com", "Home");
		// A parent of -1 puts A and B at the top; C goes under B and D under C.
		long a = task(l, -1, "A");
		long b = task(l, -1, "B");
		long c = task(l, b, "C");
		long d = task(l, c, "D");
		// Type 2 moves B under A with no previous sibling, at update time 10.
		op(2, b, a, -1, l, 10); // B moved under A
		// Type -2 removes C at time 11, after the move.
		op(-2, c, -1, -1, l, 11); // C removed: D takes its place under B
		loader = new TaskDataLoader(Robolectric.buildActivity(Activity.class).setup().get(), this);
		loader.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		// Sleeping lets the background load run and idling delivers its callbacks; the wait gives
		// up after 500 rounds of 20 ms, 10 s.
		for (int i = 0; i < 500 && loaded == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[a@example.com, b@example.com]", loaded.toString());
		TaskList work = loaded.get(0).tasks.get(0);
		StringBuilder shape = new StringBuilder();
		for (Task t : work.rootTask.flattenTree())
			shape.append(t.title).append(t.depth).append(t.parent == null ? "" : t.parent.title).append(' ');
		// The root comes first and prints as -1. A is at depth 0, B is one level under A, D is
		// under B, and C is gone.
		assertEquals("-1 A0 B1A D2B ", shape.toString());
	}

	static void op(int type, long task, long parent, long previous, long list, long time) {
		// Builds one ops row from the given values: type, task, parent, previous sibling, list and
		// update time.
		ContentValues v = new ContentValues();
		v.put("op", type);
		v.put("task_id", task);
		v.put("parent_id", parent);
		v.put("previous_id", previous);
		v.put("tasklist_id", list);
		v.put("_updated_time", time);
		resolver().insert(OpsContract.OPS_URI, v);
	}

	public void onTasksLoaded(ArrayList<TaskAccount> accounts) {
		// The list load's callback starts the accounts load, whose callback delivers the final
		// tree.
		loader.startLoader(TaskDataLoader.LOADER_TASKS_ACCOUNTS_LOADED);
	}

	public void onAccountsLoaded(ArrayList<TaskAccount> accounts) {
		loaded = accounts;
	}

	public ArrayList<Long> getTaskIds() {
		return null;
	}

	public long getSelectedId() {
		return 0;
	}
}
