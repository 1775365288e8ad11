/*
 * Exercises the tasks content provider through the ContentResolver, as the manifest registers it.
 * It covers insert, query, update and delete on the main and _ALT paths, and change notifications.
 * It also covers the query-only accounts table, applyBatch as one transaction and the
 * getListCounts call.
 */
package org.jalvivik.tasks.sync;

import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.resolver;
import static org.jalvivik.tasks.data.Rows.rows;
import static org.jalvivik.tasks.data.Rows.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1: the provider as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	/**
	 * Holds the uris reported to the observer; only their count is checked.
	 */
	final ArrayList<Uri> changes = new ArrayList<Uri>();

	@Test
	public void pathsInsertQueryUpdateDelete() {
		resolver().registerContentObserver(TCPcppfree.contentUri, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean self, Uri uri) {
				changes.add(uri);
			}
		});
		long work = list("a@example.com", "Work");
		list("b@example.com", "Home");
		long t = task(work, -1, "one");
		assertEquals("content://org.jalvivik.cppfree/tasks/" + t, TasksContract.TASKS_URI + "/" + t);
		// Two list inserts and one task insert make three changes.
		assertEquals(3, changes.size());
		ContentValues v = new ContentValues();
		v.put("title", "uno");
		assertEquals(1, resolver().update(TasksContract.TASKS_ALT_URI, v, "_id = ?", new String[] { "" + t }));
		Uri alt = resolver().insert(TasksContract.TASKS_ALT_URI, values(work, "two"));
		// An insert on the _ALT path returns a uri on the main tasks path, with the next id.
		assertEquals(TasksContract.TASKS_URI + "/" + (t + 1), alt.toString());
		assertEquals("no notification from the _ALT paths", 3, changes.size());
		assertEquals(t + ",uno,-1;" + (t + 1) + ",two,-1;", rows(TasksContract.TASKS_URI, "_id,title,parent_id", null));
		assertEquals("a@example.com;b@example.com;", rows(AccountsContract.ACCOUNTS_URI, "account", null));
		resolver().insert(OpsContract.OPS_URI, op(t, work));
		assertEquals(t + ",1;", rows(OpsContract.OPS_URI, "task_id,op", null));
		assertEquals(1, resolver().delete(TasksContract.TASKS_URI, "_id = ?", new String[] { "" + t }));
		// The ops insert and the task delete together add one change, taking the count from 3 to
		// 4.
		assertEquals(4, changes.size());
		try {
			resolver().insert(AccountsContract.ACCOUNTS_URI, v);
			fail("accounts is query only");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void batchIsOneTransaction() throws Exception {
		long work = list("a@example.com", "Work");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(TasksContract.TASKS_URI).withValues(values(work, "kept")).build());
		// withValueBackReference fills task_id from the result of operation 0, which is the new
		// task's id.
		ops.add(ContentProviderOperation.newInsert(OpsContract.OPS_URI).withValues(op(0, work))
				.withValueBackReference("task_id", 0).build());
		resolver().applyBatch("org.jalvivik.cppfree", ops);
		assertEquals("kept;", rows(TasksContract.TASKS_URI, "title", null));
		assertEquals(rows(TasksContract.TASKS_URI, "_id", null), rows(OpsContract.OPS_URI, "task_id", null));
		// The same two operations run again, now followed by an accounts insert that throws.
		ops.add(ContentProviderOperation.newInsert(AccountsContract.ACCOUNTS_URI).withValues(op(0, work)).build());
		try {
			resolver().applyBatch("org.jalvivik.cppfree", ops);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		// If the first two operations of the failed batch had stayed, a second kept row would show
		// here; the test expects the whole batch rolled back.
		assertEquals("a failed batch leaves nothing", "kept;", rows(TasksContract.TASKS_URI, "title", null));
	}

	@Test
	public void listCountsByPriority() {
		long work = list("a@example.com", "Work");
		long other = list("a@example.com", "Other");
		task(work, -1, "a", "priority", 0);
		task(work, -1, "b", "priority", 3);
		task(work, -1, "c", "priority", 3);
		task(work, -1, "d", "priority", 1, "hidden", 1);
		task(work, -1, "e", "priority", 2, "_deleted", 1);
		task(other, -1, "f", "priority", 2);
		Bundle extras = new Bundle();
		extras.putLong("_ID", work);
		Bundle counts = resolver().call(TCPcppfree.contentUri, "getListCounts", null, extras);
		// Entries 0 to 3 count each priority and the last entry is the total, over this list's
		// rows that are neither hidden nor deleted. That gives a (0), b and c (3), three in all;
		// d, e and f are left out.
		assertArrayEquals(new long[] { 1, 0, 0, 2, 3 }, counts.getLongArray("counts"));
	}

	static ContentValues values(long list, String title) {
		ContentValues v = new ContentValues();
		v.put("tasklist_id", list);
		v.put("title", title);
		v.put("_updated_time", 1);
		return v;
	}

	/**
	 * Builds an ops row with op 1, the code these tests expect for a new task.
	 */
	static ContentValues op(long task, long list) {
		ContentValues v = new ContentValues();
		v.put("task_id", task);
		v.put("op", 1);
		v.put("tasklist_id", list);
		return v;
	}
}
