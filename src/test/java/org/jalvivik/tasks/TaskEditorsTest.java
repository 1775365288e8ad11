/*
 * Starts each task editor activity with the intent a user's action would send, then checks the
 * tasks table through the `Rows` helpers. Each intent is first resolved through the package
 * manager, so the manifest has to route it to the expected activity. Loaders and the writer run
 * off the main thread, so tests poll with `settle`, which drains pending work until a condition
 * holds or fails after about 300 rounds. The field initializers create a "Work" and a "Home" list
 * for each test instance. Several assertions assume new task ids are handed out one after another.
 */
package org.jalvivik.tasks;

import static org.jalvivik.tasks.data.Rows.drain;
import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.rows;
import static org.jalvivik.tasks.data.Rows.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;


import org.jalvivik.common.view.OverrideScrollView;
import org.jalvivik.cppfree.MainActivity;
import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** E1–E3 and T9: the task editor activities, each started with the intent a user's action sends. */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorsTest {
	/**
	 * Account that owns both lists below.
	 */
	static final String ACCOUNT = "name@example.com";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so each test creates these lists again.
	 */
	long work = list(ACCOUNT, "Work"), home = list(ACCOUNT, "Home");

	/** Runs the loaders' and the writer's threads and the main thread until done holds. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of draining plus a 10 ms sleep. The final drain and assertion make a
		// condition that never holds fail instead of hanging.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			drain();
			Thread.sleep(10);
		}
		drain();
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the writer until the rows of the tasks table read expected. */
	static void assertRows(String expected, String columns, String selection) throws InterruptedException {
		// The expected string joins each row's columns with commas and ends each row with ';', as
		// in "buy oat milk,<work id>;".
		settle(() -> expected.equals(rows(TasksContract.TASKS_URI, columns, selection)));
	}

	<T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		// `setPackage` limits resolution to this app; the check proves the manifest routes the
		// intent to `type`, not just that the class exists.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), 0).activityInfo.name);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		return activity;
	}

	TasksEditActivity edit(long id) throws InterruptedException {
		TasksEditActivity a = start(TasksEditActivity.class, new Intent(app, TasksEditActivity.class).putExtra("id", id));
		// Waits for either a loaded task or the activity finishing, which happens when the id has
		// no task.
		settle(() -> a.editor.task != null || a.isFinishing());
		return a;
	}

	static String row(long id, String columns) {
		return rows(TasksContract.TASKS_URI, columns, "_id = " + id);
	}

	static void click(int item) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(item).performClick();
	}

	static boolean swipeScrolls(OverrideScrollView scroll, int y) {
		scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Presses, then moves 150 px lower 10 ms later; the result of intercepting the move tells
		// whether the scroll view takes the swipe.
		return scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + 150, 0));
	}

	@Test
	public void editSavesOnDoneWithTheCreatedLabelAndTheMonth() throws Exception {
		long id = task(work, -1, "buy milk", "created_time", 1765843200000L, "due", 1765843200000L);
		TasksEditActivity a = edit(id);
		assertEquals("buy milk", a.editor.views.titleEdit.getText().toString());
		TextView created = (TextView) a.findViewById(R.id.createdView);
		// The label built from created_time must start with "Created " and contain the year of the
		// stored time.
		assertTrue(created.getText().toString().startsWith("Created ") && created.getText().toString().contains("2025"));
		// The completed label is hidden for an uncompleted task.
		assertEquals(View.GONE, a.findViewById(R.id.completedView).getVisibility());
		// Advancing the main clock by a second lets the mini month attach its view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View month = a.editor.miniMonth.getView();
		assertEquals(a.findViewById(R.id.mini_month), month.getParent());
		// A swipe that starts on the month stays with the month; elsewhere it scrolls the editor
		OverrideScrollView scroll = a.editor.overScrollView;
		// Measuring and laying out at 480 by 400 gives the views real positions, so the offset
		// below is meaningful.
		scroll.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 400);
		scroll.scrollTo(0, 0);
		Rect onMonth = new Rect(0, 0, 1, 1);
		// Maps the month's top-left corner into scroll coordinates; 40 px below it is on the
		// month, and 20 px above it is outside.
		scroll.offsetDescendantRectToMyCoords(month, onMonth);
		assertFalse(swipeScrolls(scroll, onMonth.top + 40));
		assertTrue(swipeScrolls(scroll, onMonth.top - 20));
		a.editor.views.titleEdit.setText("buy oat milk");
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_done);
		assertTrue(a.isFinishing());
		// Done saves the edited title and keeps the task in its list.
		assertRows("buy oat milk," + work + ";", "title,tasklist_id", "_id = " + id);
	}

	@Test
	public void completingAndMovingOnBackTakesTheSubtasksAlong() throws Exception {
		long id = task(work, -1, "plan trip"), sub = task(work, id, "book hotel");
		TasksEditActivity a = edit(id);
		a.editor.views.checkBox.setChecked(true);
		a.editor.task.tasklist = TaskList.findById(a.lists, home);
		// Back saves as well; the test checks completion and a list change together.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// The move writes new rows: the parent gets the next id after `sub`, and the subtask the
		// one after that, still under its parent.
		long moved = sub + 1;
		// The selection keeps only live completed rows, so both moved tasks must carry a
		// completed_time.
		assertRows(moved + ",-1," + home + ";" + (sub + 2) + "," + moved + "," + home + ";",
				"_id,parent_id,tasklist_id", "_deleted = 0 AND completed_time > 0");
	}

	@Test
	public void movingToAnotherListKeepsTheTree() throws Exception {
		long id = task(work, -1, "plan trip"), sub = task(work, id, "book hotel");
		TasksEditActivity a = edit(id);
		a.editor.task.tasklist = TaskList.findById(a.lists, home);
		// The home button saves the move, then starts the main activity.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
		assertRows("plan trip,-1," + home + ";book hotel," + (sub + 1) + "," + home + ";",
				"title,parent_id,tasklist_id", "_deleted = 0");
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteAsksThenKeepsTheSubtasks() throws Exception {
		long id = task(work, -1, "plan trip"), sub = task(work, id, "book hotel");
		TasksEditActivity a = edit(id);
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_delete);
		// The negative button leaves the task and the editor open; only the positive one deletes.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_delete);
		click(DialogInterface.BUTTON_POSITIVE);
		// The subtask survives and moves to the top level (parent -1), while the parent row is
		// kept with _deleted set to 2.
		assertRows(sub + ",-1;", "_id,parent_id", "_deleted = 0");
		assertTrue(a.isFinishing());
		assertEquals("2;", row(id, "_deleted"));
	}

	@Test
	public void cancelLeavesTheTaskAndAGoneTaskClosesTheEditor() throws Exception {
		long id = task(work, -1, "plan trip");
		TasksEditActivity a = edit(id);
		a.editor.views.titleEdit.setText("changed");
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_cancel);
		assertTrue(a.isFinishing());
		// Draining runs any pending write before the title is read, so the unchanged title proves
		// cancel wrote nothing.
		drain();
		assertEquals("plan trip;", row(id, "title"));
		// No task has this id, so the editor closes itself.
		assertTrue(edit(id + 100).isFinishing());
	}

	@Test
	public void customReminderOpensOnTheTaskIconAndSaveAsksToUpgrade() throws Exception {
		long id = task(work, -1, "call mum", "due", 1765843200000L, "reminder", 32400000L,
				"reminder_ongoing", 2, "reminder_icon", 1);
		TasksEditActivity a = edit(id);
		a.editor.views.customReminder.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// reminder_ongoing 2 selects grid position 2, and reminder_icon 1 checks the box.
		assertEquals(2, ((GridView) dialog.findViewById(R.id.grid)).getCheckedItemPosition());
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox)).isChecked());
		((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
		click(DialogInterface.BUTTON_POSITIVE);
		drain();
		assertEquals(app.getString(R.string.upgrade_prompt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the upgrade prompt, the task keeps its earlier values, so the unchecked box was
		// not applied.
		assertEquals(2, a.editor.task.reminderOngoing);
		assertTrue(a.editor.task.reminderIcon);
	}

	@Test
	public void newSubTaskGoesUnderItsParentAndHasNoDelete() throws Exception {
		long parent = task(home, -1, "plan trip");
		TasksNewActivity a = start(TasksNewActivity.class, new Intent(app, TasksNewActivity.class)
				.putExtra("taskList", home).putExtra("parent", parent));
		settle(() -> a.editor.task != null);
		// Fills a menu directly to show that a new task offers no delete item.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.ay_action_editor_delete));
		a.editor.views.titleEdit.setText("pack");
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_done);
		assertTrue(a.isFinishing());
		assertRows("pack," + parent + "," + home + ";", "title,parent_id,tasklist_id", "title = 'pack'");
	}

	@Test
	public void sharedTextBecomesTheNotes() throws Exception {
		// A plain-text share resolves to this activity, and its text becomes the notes.
		TasksNewActivity a = start(TasksNewActivity.class, new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/recipe"));
		settle(() -> a.editor.task != null);
		assertEquals("https://example.com/recipe", a.editor.views.notesEdit.getText().toString());
		a.editor.views.titleEdit.setText("cook");
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Back saves the shared task into the first loaded list.
		assertRows("cook,https://example.com/recipe," + a.lists.get(0).taskListId + ";", "title,notes,tasklist_id", "title = 'cook'");
	}

	@Test
	public void newTaskOnADateGetsTheDefaultReminder() throws Exception {
		// The intent the start activity sends for the calendar views' "new task on this date"
		TasksNewActivity a = start(TasksNewActivity.class, new Intent(app, TasksNewActivity.class).putExtra("due", 1765843200000L));
		settle(() -> a.editor.task != null);
		// A due date alone brings the default reminder of 21600000 ms.
		assertEquals(21600000L, a.editor.task.reminder);
		a.editor.views.titleEdit.setText("dentist");
		shadowOf(a).clickMenuItem(R.id.ay_action_editor_done);
		assertTrue(a.isFinishing());
		assertRows("dentist,1765843200000,21600000;", "title,due,reminder", "title = 'dentist'");
	}

	@Test
	public void noDefaultReminderLeavesTheDatedTaskWithout() throws Exception {
		// Long.MIN_VALUE stored as the default turns off the default reminder, which leaves
		// Long.MAX_VALUE on the task and shows the "no reminder" label.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("preferences_default_task_reminder", Long.MIN_VALUE).commit();
		TasksNewActivity a = start(TasksNewActivity.class, new Intent(app, TasksNewActivity.class).putExtra("due", 1765843200000L));
		settle(() -> a.editor.task != null);
		assertEquals(Long.MAX_VALUE, a.editor.task.reminder);
		assertEquals(app.getString(R.string.no_reminder), a.editor.views.reminder.getText().toString());
	}

	@Test
	public void clearedTasksRestoreOpenAndGoHome() throws Exception {
		long milk = task(work, -1, "buy milk", "hidden", 1, "completed_time", 1765843200000L);
		long bread = task(work, -1, "buy bread", "hidden", 1, "completed_time", 1765929600000L);
		task(work, -1, "open task");
		ClearedTasksActivity a = start(ClearedTasksActivity.class, new Intent(app, ClearedTasksActivity.class));
		ListView rowsView = (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Four entries means two day rows and the two hidden completed tasks; the open task is not
		// listed.
		settle(() -> rowsView.getAdapter().getCount() == 4);
		// Newest completion first, a day row above each day's tasks
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View row = rowsView.getAdapter().getView(i, null, rowsView);
			shown.append(TaskAdapter.isTaskView(row) ? TaskAdapter.taskOf(row).title : "day").append(';');
		}
		assertEquals("day;buy bread;day;buy milk;", shown.toString());
		View row = rowsView.getAdapter().getView(1, null, rowsView);
		// Row 1 is the newest cleared task, so the opened editor must receive its id.
		rowsView.performItemClick(row, 1, 0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(TasksEditActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(bread, opened.getLongExtra("id", 0));
		TasksEditActivity e = start(TasksEditActivity.class, opened);
		settle(() -> e.editor.task != null);
		assertTrue(((TextView) e.findViewById(R.id.completedView)).getText().toString().startsWith("Completed "));
		((CheckBox) row.findViewById(R.id.checkBox)).performClick();
		assertRows("null,0;", "completed_time,hidden", "_id = " + bread);
		assertEquals("1,", row(milk, "hidden,completed_time").substring(0, 2));
		// The action bar shows up navigation, and that button returns to the main activity and
		// finishes this one.
		assertTrue((a.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
