package org.jalvivik.tasks.data;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: rows written and read through the app's provider, and the writer's threads run. */
public class Rows {
	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	public static long list(String account, String title) {
		ContentValues v = new ContentValues();
		v.put("account", account);
		v.put("title", title);
		v.put("_updated_time", 1);
		return Long.parseLong(resolver().insert(TaskListsContract.TASKLISTS_URI, v).getLastPathSegment());
	}

	/** A task row; extra holds column/value pairs. */
	public static long task(long listId, long parentId, String title, Object... extra) {
		ContentValues v = new ContentValues();
		v.put("tasklist_id", listId);
		v.put("parent_id", parentId);
		v.put("title", title);
		v.put("_updated_time", 1);
		for (int i = 0; i < extra.length; i += 2)
			v.put((String) extra[i], extra[i + 1] == null ? null : extra[i + 1].toString());
		return Long.parseLong(resolver().insert(TasksContract.TASKS_URI, v).getLastPathSegment());
	}

	/** The rows of uri as text "col=value,..." one per row, in _id order. */
	public static String rows(Uri uri, String columns, String selection) {
		StringBuilder out = new StringBuilder();
		Cursor c = resolver().query(uri, columns.split(","), selection, null, "_id");
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? "" : ",").append(c.getString(i));
			out.append(';');
		}
		c.close();
		return out.toString();
	}

	/** The account/list/task tree as the loader builds it from the provider's rows. */
	public static ArrayList<TaskAccount> tree() {
		Cursor lists = resolver().query(TaskListsContract.TASKLISTS_URI,
				new String[] { "_id", "title", "account", "is_defalut", "my_order" }, null, null, "_id");
		Cursor tasks = resolver().query(TasksContract.TASKS_URI, Task.projection, Task.activeSelection, null, Task.sortOrder);
		ArrayList<TaskAccount> accounts = Task.loadTasks(TaskList.loadTaskLists(new ArrayList<TaskAccount>(), lists), tasks);
		lists.close();
		tasks.close();
		return accounts;
	}

	/** Runs the writer's worker thread and then the main thread until both are idle. */
	public static void drain() {
		for (int round = 0; round < 3; round++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof HandlerThread && "content-writer".equals(t.getName()) && t.isAlive()) {
					Looper looper = ((HandlerThread) t).getLooper();
					if (looper != null)
						shadowOf(looper).idle();
				}
			ShadowLooper.idleMainLooper();
		}
	}
}
