/*
 * Runs TaskWriter's commands the way the screens call them and checks the rows they leave in the
 * tasks, lists and ops tables. The commands are queued, so drain() runs the writer's
 * content-writer thread and then the main thread before any row is read. Callbacks such as
 * onTaskReady and onListReady are checked only after that drain. The op codes these tests expect
 * are 1 for a new task, 2 for a move, -2 for a delete and 3 for hiding a list.
 */
package org.jalvivik.tasks.data;

import static org.jalvivik.tasks.data.Rows.drain;
import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.rows;
import static org.jalvivik.tasks.data.Rows.task;
import static org.jalvivik.tasks.data.Rows.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;

import org.jalvivik.tasks.sync.OpsContract;
import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: the rows each TaskWriter command writes, run as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class WriterTest {
	/**
	 * One writer serves the commands of a test; JUnit makes a new instance of the class for each
	 * test method, so each test gets a new writer.
	 */
	final TaskWriter writer = new TaskWriter(RuntimeEnvironment.getApplication());
	/**
	 * Collects the tasks handed to the insert callback, so the test can check that it ran once.
	 */
	final ArrayList<Task> ready = new ArrayList<Task>();

	@Test
	public void insertThenCompleteRepeating() {
		long l = list("a@example.com", "Work");
		Task t = new Task();
		t.title = "water plants";
		t.rrule = "FREQ=WEEKLY";
		t.due = 1765843200000L; // Tue 2025-12-16, UTC midnight
		t.tasklist = TaskAccount.findTaskListById(tree(), l);
		// A top-level task hangs under the list's root task, which shows in the row as parent_id
		// -1.
		t.parent = t.tasklist.rootTask;
		writer.insertTask(t, true, new TaskInsertCallback(writer) {
			public void onTaskReady(Task task) {
				ready.add(task);
			}
		});
		drain();
		assertEquals(1, ready.size());
		assertEquals(t.taskId + ",water plants,-1,1765843200000;", rows(TasksContract.TASKS_URI, "_id,title,parent_id,due", null));
		// A new task gets one op row: op 1, with no parent and no previous sibling (-1 each).
		assertEquals(t.taskId + ",1,-1,-1;", rows(OpsContract.OPS_URI, "task_id,op,parent_id,previous_id", null));
		// completed on Thursday 2025-12-18 (Julian day 2461028): due moves to the next Tuesday
		ArrayList<Task> done = t.collectScheduled(true, 2461028);
		writer.updateTasksCompletion(done, true, true);
		drain();
		// 1766448000000 - 1765843200000 = 604800000 ms, one week: the weekly due moves from TUE to
		// the next Tuesday while the row is marked completed.
		assertEquals("1766448000000;", rows(TasksContract.TASKS_URI, "due", "completed_time IS NOT NULL"));
		// Undoing the completion keeps the moved due; the due is not set back.
		writer.updateTasksCompletion(t.collectScheduled(false, 2461028), false, true);
		drain();
		assertEquals("1766448000000;", rows(TasksContract.TASKS_URI, "due", "completed_time IS NULL"));
	}

	@Test
	public void moveSubtreeOfASubtaskToAnotherList() {
		long from = list("a@example.com", "Work");
		long to = list("a@example.com", "Home");
		long a = task(from, -1, "A");
		long b = task(from, a, "B");
		long c = task(from, b, "C", "reminder", 0, "due", 1765843200000L);
		ArrayList<TaskAccount> accounts = tree();
		Task taskB = TaskAccount.findTaskListById(accounts, from).findTaskById(b);
		writer.moveTasksToList(taskB, TaskAccount.findTaskListById(accounts, to), true);
		drain();
		// The copies take the next autoincrement ids after C: B's copy first, then C's.
		long b2 = c + 1, c2 = c + 2;
		// B is expected with _deleted 2 and C with 1, both still under A and B. B's copy becomes
		// top-level (-1) and C's copy sits under it.
		assertEquals(a + ",A,-1,0;" + b + ",B," + a + ",2;" + c + ",C," + b + ",1;" + b2 + ",B,-1,0;" + c2 + ",C," + b2 + ",0;",
				rows(TasksContract.TASKS_URI, "_id,title,parent_id,_deleted", null));
		assertEquals(to + ";" + to + ";", rows(TasksContract.TASKS_URI, "tasklist_id", "_id >= " + b2));
		// The ops are a delete (-2) of B in the old list and inserts (1) of both copies in the new
		// list; there is none for the original C.
		assertEquals(b + ",-2," + from + ";" + b2 + ",1," + to + ";" + c2 + ",1," + to + ";",
				rows(OpsContract.OPS_URI, "task_id,op,tasklist_id", null));
		assertEquals(b2 + ";", rows(OpsContract.OPS_URI, "parent_id", "task_id = " + c2));
		// C carries a due and a reminder, and the first broadcast is expected to be the reminder
		// action sent to AlertReceiver.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("org.jalvivik.tasks.REMINDER", sent.getAction());
		assertEquals("com.android.calendar.alerts.AlertReceiver", sent.getComponent().getClassName());
	}

	@Test
	public void deleteReparentsChildren() {
		long l = list("a@example.com", "Work");
		long a = task(l, -1, "A");
		long b = task(l, a, "B");
		long c = task(l, a, "C");
		long d = task(l, -1, "D");
		writer.deleteTask(TaskAccount.findTaskListById(tree(), l).findTaskById(a), true);
		writer.deleteTask(TaskAccount.findTaskListById(tree(), l).findTaskById(d), true);
		drain();
		assertEquals(a + ",-1,2,4;" + b + ",-1,0,0;" + c + ",-1,0,0;" + d + ",-1,1,4;",
				rows(TasksContract.TASKS_URI, "_id,parent_id,_deleted,reminder_state", null));
		// In _id order the ops are C's move, then B's (op 2, parent -1, previous A), then A's
		// delete; the test expects no op row for D.
		assertEquals(c + ",2,-1," + a + ";" + b + ",2,-1," + a + ";" + a + ",-2,-1,-1;",
				rows(OpsContract.OPS_URI, "task_id,op,parent_id,previous_id", null));
	}

	@Test
	public void editMovePriority() {
		long l = list("a@example.com", "Work");
		long a = task(l, -1, "A");
		// A reminder_state of -3 is what a dismissed reminder leaves behind, as ReminderTest
		// checks.
		long b = task(l, -1, "B", "due", 86400000L, "reminder", 0, "reminder_state", -3);
		Task old = TaskAccount.findTaskListById(tree(), l).findTaskById(b);
		Task edited = new Task(old);
		edited.title = "B2";
		edited.reminder = 3600000L;
		// Giving the reminder a new value is expected to leave reminder_state 5 in place of -3.
		writer.updateTask(edited, old, true);
		PendingOperation move = new PendingOperation();
		move.taskId = b;
		move.parentId = a;
		move.previousId = -1;
		move.listId = l;
		move.updatedTime = 9;
		// The three commands run in the order they were queued, all at the one drain below;
		// updatedTime 9 is expected to reach the op row's _updated_time.
		writer.moveTask(move, true);
		writer.setPriority(edited, 2);
		drain();
		assertEquals("B2," + a + ",3600000,5,2;", rows(TasksContract.TASKS_URI, "title,parent_id,reminder,reminder_state,priority", "_id = " + b));
		assertEquals(b + ",2," + a + ",-1,9;", rows(OpsContract.OPS_URI, "task_id,op,parent_id,previous_id,_updated_time", null));
	}

	@Test
	public void listCommands() {
		final long other = list("a@example.com", "Old");
		long done = task(other, -1, "done", "completed_time", 5);
		final ArrayList<TaskList> created = new ArrayList<TaskList>();
		writer.createTaskList("a@example.com", "New", 7, true, new ListInsertCallback(writer) {
			public void onListReady(TaskList list) {
				created.add(list);
			}
		});
		drain();
		TaskList list = created.get(0);
		assertNotNull("a new list has a root", list.rootTask);
		// The new list takes the next list id after the one made above.
		assertEquals(other + 1, list.taskListId);
		// A new list is expected with _sync_state -1.
		assertEquals(list.taskListId + ",New,7,-1;", rows(TaskListsContract.TASKLISTS_URI, "_id,title,my_order,_sync_state", "title = 'New'"));
		list.group = new TaskAccount("a@example.com");
		list.name = "Renamed";
		list.order = 3;
		writer.updateTaskList(list, true);
		writer.setTaskListOrder(list, true);
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(done);
		ArrayList<Long> lists = new ArrayList<Long>();
		lists.add(other);
		// Hides the completed task done and the list other; the op row stores -other as task_id,
		// with op 3.
		writer.hideTaskLists(ids, lists, true);
		drain();
		assertEquals("Renamed,3;", rows(TaskListsContract.TASKLISTS_URI, "title,my_order", "_id = " + list.taskListId));
		assertEquals("1;", rows(TasksContract.TASKS_URI, "hidden", null));
		assertEquals(-other + ",3," + other + ";", rows(OpsContract.OPS_URI, "task_id,op,tasklist_id", null));
		writer.showCompletedTasks(other, true);
		drain();
		assertEquals("0;", rows(TasksContract.TASKS_URI, "hidden", "completed_time IS NULL"));
		writer.deleteTaskList(list.taskListId, true);
		writer.deleteTaskList(other, true);
		drain();
		// Of the two deleted lists, only other stays, marked _sync_state -2. The new list, at
		// _sync_state -1, is removed outright, and every task and op row is gone.
		assertEquals(other + ",-2;", rows(TaskListsContract.TASKLISTS_URI, "_id,_sync_state", null));
		assertTrue(rows(TasksContract.TASKS_URI, "_id", null).isEmpty());
		assertTrue(rows(OpsContract.OPS_URI, "_id", null).isEmpty());
	}
}
