/*
 * Drives the tasks screen of the launched start activity under Robolectric, acting on its views,
 * menus, dialogs, drags and touches. Each test seeds rows through Rows, reloads the fragment's
 * loaders, then checks both what the screen shows and what the task store holds. The helpers share
 * the activity and fragment set up before each test. Most actions are followed by settle(), so
 * background loads and posted callbacks finish before anything is asserted. Row lookups first lay
 * the decor view out at 480 by 800, because the lists build child views only during layout.
 */
package org.jalvivik.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.jalvivik.cppfree.R;
import org.jalvivik.cppfree.StartTest;
import org.jalvivik.tasks.data.Rows;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.stubs.DeviceSyncManager;
import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The tasks screen (jobs T1 to T10) as the start activity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TasksScreenTest {
	/**
	 * The launched activity and the fragment in its main frame, replaced before every test and
	 * read by every helper.
	 */
	Activity activity;
	TasksFragment screen;

	@Before
	public void start() throws Exception {
		activity = StartTest.launch();
		screen = (TasksFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
		// Settling here lets the first loads finish before any test reads the lists.
		settle();
	}

	/**
	 * Alternates draining Rows and idling the main looper four times, so work that one side hands
	 * to the other over up to four hops is done before returning.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			Rows.drain();
			ShadowLooper.idleMainLooper();
		}
	}

	/** The tasks shown, in order. */
	ArrayList<Task> shown() {
		ArrayList<Task> tasks = new ArrayList<Task>();
		// Adapter items that are not Task are skipped, so they never count in sizes or positions.
		for (int i = 0; i < screen.taskAdapter.getCount(); i++) {
			if (screen.taskAdapter.getItem(i) instanceof Task)
				tasks.add((Task) screen.taskAdapter.getItem(i));
		}
		return tasks;
	}

	Task shown(String title) {
		// The first match wins when titles repeat; null when no task has the title.
		for (Task task : shown())
			if (task.title.equals(title))
				return task;
		return null;
	}

	/** Lays the screen out, so that the lists build their rows. */
	void layout() {
		View decor = activity.getWindow().getDecorView();
		// EXACTLY specs of 480 by 800 match the test's configuration qualifier, and layout uses
		// the same bounds.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	/** The row of the task in the task list. */
	View row(String title) {
		layout();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.tasks);
		// Only children the list has built are searched, so a task outside the laid-out rows
		// yields null. The holder tag check keeps taskOf from running on rows that aren't tasks.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.getTag() instanceof TaskViewHolder && TaskAdapter.taskOf(child).title.equals(title))
				return child;
		}
		return null;
	}

	/** The side panel's row showing text, found after a layout. */
	View panelRow(String text) {
		layout();
		ListView panel = (ListView) activity.findViewById(R.id.sidePanel);
		// Returns the first built child that holds a text view with exactly this text, or null.
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (label(panel.getChildAt(i), text) != null)
				return panel.getChildAt(i);
		}
		return null;
	}

	/** The text view in view that shows text, or null. */
	static TextView label(View view, String text) {
		// Depth first: a matching view returns itself, otherwise children are searched in order
		// and the loop stops at the first hit.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		TextView found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = label(((ViewGroup) view).getChildAt(i), text);
		return found;
	}

	void clickPanel(String text) throws InterruptedException {
		View row = panelRow(text);
		ListView panel = (ListView) activity.findViewById(R.id.sidePanel);
		int position = panel.getPositionForView(row);
		// A disabled position gets no item click, so the row's own click handler is used instead.
		if (panel.getAdapter().isEnabled(position))
			panel.performItemClick(row, position, 0);
		else
			row.performClick();
		settle();
	}

	MenuItem popupItem(String title, int id) throws InterruptedException {
		// Opens the row's popup through its sub menu button, then takes the item from the most
		// recent popup menu.
		row(title).findViewById(R.id.subMenuButton).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
	}

	void popup(String title, int id) throws InterruptedException {
		// The found item goes straight to the adapter's menu listener; settling then finishes the
		// store writes and reloads it starts.
		screen.taskAdapter.menuItemListener.onMenuItemClick(popupItem(title, id));
		settle();
	}

	static String dialogText() {
		// The latest dialog must be an AlertDialog with a message, or the cast or toString fails.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	static DragEvent drag(int action, Object state) {
		// The short form puts the event at x 0, y 0.
		return drag(action, 0, 0, state);
	}

	static DragEvent drag(int action, float x, float y, Object state) {
		// Builds an event with the given local state and no clip data or description.
		return DragEvent.obtain(action, x, y, 0, 0, 0, state, null, null, null, null, true);
	}

	static void press(int button) throws InterruptedException {
		// Settling first lets the action before it open its dialog; settling after lets the
		// button's work finish.
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	long addTask(String title, String... extra) {
		// The task goes into the shown list with parent 0; extra is read as column and value
		// pairs, such as "due", millis.
		long list = screen.currentList.taskListId;
		return Rows.task(list, 0, title, (Object[]) extra);
	}

	void reload() throws InterruptedException {
		// Restarts the load of tasks and accounts, so the adapter reflects rows written directly
		// to the store.
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKS_ACCOUNTS_LOADED);
		settle();
	}

	@Test
	public void t1ShowsTheDefaultListWithTheIntroTask() throws Exception {
		// One account with one list holding only the intro task.
		assertEquals(1, screen.taskLists.size());
		assertEquals("name@example.com", screen.taskLists.get(0).toString());
		assertEquals(1, screen.taskLists.get(0).tasks.size());
		assertEquals("(default list)", screen.currentList.name);
		assertEquals(1, shown().size());
		assertEquals(activity.getString(R.string.intro_title), shown().get(0).title);
		assertEquals("(default list)", ((android.widget.TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
		layout();
		int[] at = new int[2];
		activity.findViewById(R.id.tasks).getLocationInWindow(at);
		// The tasks page begins at x 0, not scrolled to a side page.
		assertEquals(0, at[0]); // the tasks page starts at the screen's left edge
		// The due date, a UTC midnight, shows that day west of UTC too.
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped and then restored in finally, so later tests see the
		// original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			reload();
			Task intro = shown().get(0);
			// Formats the due time in UTC. For example, a due of midnight UTC on March 5 is the
			// evening of March 4 in New York, yet the row must still read "Due March 5".
			String due = DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(Instant.ofEpochMilli(intro.due).atZone(ZoneOffset.UTC));
			assertNotNull(due, label(row(intro.title), "Due " + due));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Taps the action bar's item, which must be shown, and lets the screen lay out. */
	void menu(int id) throws InterruptedException {
		MenuItem item = screen.optionsMenu.findItem(id);
		assertTrue(item.getTitle() + " is shown", item.isVisible());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
		layout();
		frames();
		settle();
	}

	@Test
	public void t2AddsATaskWithTheHeaderEditor() throws Exception {
		TaskAdder adder = screen.headerController;
		menu(R.id.ay_action_new);
		// The date and time dialogs are each confirmed with their positive button, and repeat
		// selects its second entry.
		adder.views.titleEdit.setText("Buy milk");
		adder.views.notesEdit.setText("two litres");
		adder.views.dueSpinner.performClick();
		press(DialogInterface.BUTTON_POSITIVE); // the month grid, on today
		adder.views.reminder.performClick();
		press(DialogInterface.BUTTON_POSITIVE); // the time dialog, at the default time
		adder.views.priority.setChecked(true);
		((Spinner) adder.getRootView().findViewById(R.id.repeat)).setSelection(1);
		menu(R.id.ay_action_adder_done);
		menu(R.id.ay_action_new); // the tasks menu is back after Done, and after Cancel
		menu(R.id.ay_action_adder_cancel);
		// Reloading shows that the saved task came from the store, not from the adapter's copy.
		reload();
		assertTrue(screen.optionsMenu.findItem(R.id.ay_action_new).isVisible());
		Task task = shown().get(0);
		assertEquals("Buy milk", task.title);
		assertEquals("two litres", task.notes);
		// A checked priority box is stored as 3, and repeat entry 1 as a daily rule.
		assertEquals(3, task.priority);
		assertTrue(task.hasDue());
		assertTrue(task.hasReminder());
		assertEquals("FREQ=DAILY", task.rrule);
		assertEquals(screen.currentList.taskListId, task.tasklist.taskListId);
	}

	@Test
	public void t3CompletesARepeatingTaskAndReopensATask() throws Exception {
		// Floors the current time to a multiple of 86400000 ms, a UTC midnight. For example, 1000
		// ms past a midnight becomes that midnight.
		long today = System.currentTimeMillis() / 86400000L * 86400000L;
		// A daily task due yesterday, with a child added under it.
		long parent = addTask("Water plants", "due", Long.toString(today - 86400000L), "rrule", "FREQ=DAILY");
		Rows.task(screen.currentList.taskListId, parent, "Fill can");
		screen.selectList(screen.currentList, screen.allListState, 1);
		settle();
		((CheckBox) row("Water plants").findViewById(R.id.checkBox)).performClick();
		settle();
		assertEquals("1 more completed", ShadowToast.getTextOfLatestToast());
		// Checking the repeating task moves its stored due one day forward, from yesterday to
		// today.
		assertEquals(today + ";", Rows.rows(TasksContract.TASKS_URI, "due", "title='Water plants'"));
		reload();
		((CheckBox) row("Fill can").findViewById(R.id.checkBox)).performClick();
		settle();
		// After the child's box is clicked, its completed_time column is empty in the store.
		assertEquals("null;", Rows.rows(TasksContract.TASKS_URI, "completed_time", "title='Fill can'"));
	}
	@Test
	public void t4PopupPostponesTogglesEndsCopiesDeletesAndPromptsForSubTasks() throws Exception {
		long today = System.currentTimeMillis() / 86400000L * 86400000L;
		// A monthly task due today; each popup action below is applied in turn to the same row.
		addTask("Pay rent", "due", Long.toString(today), "rrule", "FREQ=MONTHLY");
		reload();
		popup("Pay rent", R.id.popup_postpone);
		popup("Pay rent", R.id.popup_priority);
		popup("Pay rent", R.id.popup_end_recurring);
		// Postpone adds 86400000 to the due and the priority toggle stores 3; rows print as
		// comma-joined columns ending with ";".
		assertEquals((today + 86400000L) + ",3;", Rows.rows(TasksContract.TASKS_URI, "due,priority", "title='Pay rent'"));
		// Ending the repetition adds an UNTIL part to the rule.
		assertTrue(Rows.rows(TasksContract.TASKS_URI, "rrule", "title='Pay rent'").contains("UNTIL="));
		popup("Pay rent", R.id.popup_copy);
		// Copy fills the header editor's title with the task's title.
		assertEquals("Pay rent", screen.headerController.views.titleEdit.getText().toString());
		popup("Pay rent", R.id.popup_sub_task);
		// Sub task shows the upgrade prompt and starts no activity.
		assertEquals(activity.getString(R.string.upgrade_prompt), dialogText());
		assertNull(shadowOf(activity).getNextStartedActivity());
		popup("Pay rent", R.id.popup_delete);
		reload();
		assertNull(shown("Pay rent"));
	}

	@Test
	public void t5DragsATaskToReorderToAnotherListAndIntoTheAdder() throws Exception {
		addTask("First");
		addTask("Second");
		Rows.list("name@example.com", "Work");
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		Task second = shown("Second");
		View title = screen.headerController.views.titleEdit;
		// Dropping a task on the title field writes its title there.
		title.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, second));
		title.dispatchDragEvent(drag(DragEvent.ACTION_DROP, second));
		assertEquals("Second", ((TextView) title).getText().toString());
		// Reads both tasks before the long press, which makes the second a drag.
		Task dragged = shown().get(1), above = shown().get(0);
		row(dragged.title).findViewById(R.id.checkBox).performLongClick();
		// The window sends the drag, held over the placeholder's right end (one level in) and dropped there.
		layout();
		View decor = activity.getWindow().getDecorView(), blank = screen.taskAdapter.blankView;
		int[] at = new int[2];
		blank.getLocationInWindow(at);
		// Two pixels inside the placeholder's right end and half its height down; per the comment
		// above, this is one level in, which makes the dragged task a child of the one above.
		float x = at[0] + blank.getWidth() - 2, y = at[1] + blank.getHeight() / 2;
		for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
			decor.dispatchDragEvent(drag(action, x, y, dragged));
		settle();
		reload();
		assertEquals(above.taskId, shown(dragged.title).parent.taskId);
		View work = panelRow("Work");
		Task parent = shown(above.title);
		// Dropping the parent on the Work panel row moves it and its child, so Work holds two
		// titles.
		work.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, parent));
		work.dispatchDragEvent(drag(DragEvent.ACTION_DROP, parent));
		settle();
		// Splits the ";"-terminated result to count the rows under Work.
		assertEquals(2, Rows.rows(TasksContract.TASKS_URI, "title",
				"tasklist_id=(SELECT _id FROM tasklists WHERE title='Work')").split(";").length);
	}

	@Test
	public void t6DeletesAfterAConfirmationAndSharesSelectedTasks() throws Exception {
		addTask("Call Bob");
		addTask("Call Ann");
		reload();
		ListView list = (ListView) activity.findViewById(R.id.tasks);
		layout();
		// Checking rows in the multiple-choice list starts the action mode, which the fragment
		// holds in a field read here by reflection.
		list.setItemChecked(list.getPositionForView(row("Call Bob")), true);
		list.setItemChecked(list.getPositionForView(row("Call Ann")), true);
		ActionMode mode = (ActionMode) field(screen, "actionMode");
		screen.onActionItemClicked(mode, new RoboMenuItem(R.id.ay_context_share));
		settle();
		// Share first asks in a dialog; the positive button opens a chooser whose inner intent
		// carries both titles.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Call Bob") && text.contains("Call Ann"));
		layout();
		// Both rows are checked again after sharing, to open a fresh action mode for delete.
		list.setItemChecked(list.getPositionForView(row("Call Bob")), true);
		list.setItemChecked(list.getPositionForView(row("Call Ann")), true);
		screen.onActionItemClicked((ActionMode) field(screen, "actionMode"), new RoboMenuItem(R.id.ay_context_delete));
		// The message counts the checked tasks, two here.
		assertEquals("Delete these 2 tasks?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		reload();
		assertNull(shown("Call Bob"));
		assertNull(shown("Call Ann"));
	}

	/** Lets 1.5 s pass as the screen draws, so that scrolls and animations run to their end. */
	void frames() {
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		// Thirty steps of 50 ms make 1.5 s; each step draws the decor into an off-screen bitmap of
		// the window's size.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** A finger on the window at (x, y), moved slowly by dx and lifted. */
	void touch(float x, float y, float dx) throws InterruptedException {
		View decor = activity.getWindow().getDecorView();
		// Down at time 0, then with dx nonzero ten moves at 100 ms each that reach x + dx, then up
		// at 1100 ms; with dx 0 it is a tap.
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dx != 0 && i <= 10; i++)
			decor.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, x + dx, y, 0));
		frames();
		settle();
	}

	/** Taps the text of the side panel's label, which must be drawn on screen. */
	void tapLabel(String text) throws InterruptedException {
		TextView label = label(panelRow(text), text);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The left edge is the view's window x plus left padding plus where the first line starts.
		// The right edge adds the line's width.
		float left = at[0] + label.getTotalPaddingLeft() + label.getLayout().getLineLeft(0);
		float right = left + label.getLayout().getLineWidth(0);
		// Fails when any of the text lies off the 480-wide window, since a tap there would miss.
		assertTrue(text + " is drawn from " + left + " to " + right, left >= 0 && right <= 480);
		// Taps the middle of the text horizontally and the middle of the view vertically.
		touch((left + right) / 2, at[1] + label.getHeight() / 2, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the labels' text is measured as drawn
	public void t7PicksAListAllListsTheFilterAndASortMode() throws Exception {
		Rows.list("name@example.com", "Work");
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		// A 250 drag right from x 100 must leave the page scroll at 240.
		touch(100, 400, 250); // a swipe right, from the tasks to the pick page
		assertEquals(240, screen.pageScroll.getScrollX());
		tapLabel("Work");
		assertEquals("Work", screen.currentList.name);
		tapLabel("All lists");
		assertTrue(screen.isAllListMode());
		tapLabel("Title");
		// The sort label and header title are static fields of the fragment, so they are checked
		// through the class.
		assertEquals("TITLE", TasksFragment.sortLabel);
		tapLabel("(default list)");
		assertEquals("(default list)", TasksFragment.headerTitle);
		tapLabel("Priority");
		assertEquals(2, screen.sortMode);
		// Clicking the box on the All lists row sets the fragment's all-list state to 0.
		panelRow("All lists").findViewById(R.id.checkBox).performClick();
		assertEquals(0, screen.allListState);
		// The manage item returns the page scroll to 0.
		menu(R.id.ay_action_manage_task_lists);
		assertEquals(0, screen.pageScroll.getScrollX());
	}

	@Test
	public void t8NewListAndTheListMenu() throws Exception {
		menu(R.id.ay_action_manage_task_lists);
		tapLabel("New list");
		// Confirming an empty name shows a toast rather than making a list.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("The list needs a name", ShadowToast.getTextOfLatestToast());
		tapLabel("New list");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Home");
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(panelRow("Home"));
		// Menu item 2 opens a name dialog that renames the list.
		listMenu("Home", 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("House");
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(panelRow("House"));
		// Menu item 3 asks to delete the list together with its tasks.
		listMenu("House", 3);
		assertEquals("Delete this list and its tasks?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(panelRow("House"));
		Rows.list("name@example.com", "Work");
		// A completed task with priority 2 and an open task, the latter then dragged to Work.
		addTask("Done", "completed_time", "1000", "priority", "2");
		addTask("Moved");
		reload();
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		panelRow("Work").dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, shown("Moved")));
		panelRow("Work").dispatchDragEvent(drag(DragEvent.ACTION_DROP, shown("Moved")));
		settle();
		listMenu("(default list)", 0); // the task moved to Work is not counted
		// Item 0 shows counts for the default list: the intro and Done tasks, one at priority 2.
		assertTrue(dialogText(), dialogText().contains("Priority 2: 1") && dialogText().contains("All: 2"));
		listMenu("(default list)", 1);
		// Item 1 opens a dialog whose neutral button leads to a share chooser with the intro
		// task's title.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(activity.getString(R.string.intro_title)));
		listMenu("(default list)", 4);
		press(DialogInterface.BUTTON_POSITIVE);
		// After item 4 and the positive button, Done has no completion time in the store.
		assertEquals("null;", Rows.rows(TasksContract.TASKS_URI, "completed_time", "title='Done'"));
		// With no dropOn, Work is dropped over the default list's row and becomes the account's
		// first list.
		dragListUp("Work", null);
		assertEquals("Work", screen.taskLists.get(0).tasks.get(0).name);
		Rows.list("name@example.com", "Errands"); // sorts last: Work, (default list), Errands
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		assertEquals("Work", screen.taskLists.get(0).tasks.get(0).name);
		// Dropped near Work's top, Errands ends up second, just under Work.
		dragListUp("Errands", "Work");
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		assertEquals("Errands", screen.taskLists.get(0).tasks.get(1).name);
	}

	/**
	 * Presses the list's handle, and the window sends the drag up over the middle of the default
	 * list's row, where the placeholder moves on the next frame, and drops it there, or near the top
	 * of dropOn's row.
	 */
	void dragListUp(String list, String dropOn) throws InterruptedException {
		View decor = activity.getWindow().getDecorView();
		int[] at = new int[2];
		panelRow(list).findViewById(R.id.drag).getLocationInWindow(at);
		// A down then a cancel on the drag handle sets the adapter's placeholder, which the drag
		// events then carry.
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 4, at[1] + 4, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0] + 4, at[1] + 4, 0));
		TaskListItem placeholder = screen.listAdapter.dragRow;
		View above = panelRow("(default list)");
		above.getLocationInWindow(at);
		int x = at[0] + 4, y = at[1] + above.getHeight() / 2;
		decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, placeholder));
		// The first location is one row lower, so the second one moves up onto the default list's
		// row.
		decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x, y + above.getHeight(), placeholder));
		decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x, y, placeholder));
		// Layout lets the placeholder take its new place before the drop point is read.
		layout();
		if (dropOn != null) {
			panelRow(dropOn).getLocationInWindow(at);
			// Two pixels below the top of dropOn's row.
			y = at[1] + 2;
		}
		decor.dispatchDragEvent(drag(DragEvent.ACTION_DROP, x, y, placeholder));
		decor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, x, y, placeholder));
		settle();
	}

	/** Opens the list's menu with a tap on the manage page, where a list opens its menu, and picks item (none when -1). */
	void listMenu(String list, int item) throws InterruptedException {
		// Lists open their menus from the manage page, so the view returns there when the page
		// scroll is not 0.
		if (screen.pageScroll.getScrollX() != 0)
			menu(R.id.ay_action_manage_task_lists);
		tapLabel(list);
		if (item >= 0)
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		settle();
	}

	@Test
	public void theDefaultListsMenuDisablesDelete() throws Exception {
		listMenu("(default list)", -1);
		// Entry 3 is the same delete entry used on other lists; here it is disabled.
		assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(3).isEnabled());
	}

	@Test
	public void deletingTheShownFirstListShowsTheNextOne() throws Exception {
		// The "#" name sorts this list ahead of the default one.
		Rows.list("name@example.com", "#1 Urgent");
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		clickPanel("#1 Urgent");
		listMenu("#1 Urgent", 3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("(default list)", screen.currentList.name);
		assertEquals("(default list)", TasksFragment.headerTitle);
		shadowOf(activity).clickMenuItem(R.id.ay_action_new);
		// A task added after the deletion goes into the default list, which is now shown.
		screen.headerController.views.titleEdit.setText("After");
		shadowOf(activity).clickMenuItem(R.id.ay_action_adder_done);
		settle();
		assertEquals("After;", Rows.rows(TasksContract.TASKS_URI, "title",
				"title='After' AND tasklist_id=" + screen.currentList.taskListId));
	}

	@Test
	public void t9ClearsCompletedTasksAndOpensTheCompletedOnes() throws Exception {
		addTask("Done already", "completed_time", "1000");
		reload();
		shadowOf(activity).clickMenuItem(R.id.ay_action_clear_completed);
		settle();
		// Clearing completed tasks sets their hidden column to 1 rather than removing the rows.
		assertEquals("1;", Rows.rows(TasksContract.TASKS_URI, "hidden", "title='Done already'"));
		shadowOf(activity).clickMenuItem(R.id.ay_action_view_completed);
		// The completed-tasks item starts ClearedTasksActivity.
		assertEquals(ClearedTasksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void t10SyncButtonRequestsASyncAndTheSpinnerShowsWhileItRuns() throws Exception {
		Account account = new Account("name@example.com", "com.google");
		// Marks the account syncable for the authority that the sync button requests.
		ContentResolver.setIsSyncable(account, "org.jalvivik.cppfree", 1);
		ViewSwitcher switcher = (ViewSwitcher) screen.optionsMenu.findItem(R.id.ay_action_sync).getActionView();
		int before = ShadowContentResolver.getStatus(account, "org.jalvivik.cppfree").syncRequests;
		// Child 0 of the switcher is the button; child 1 is the spinner shown while a sync is
		// active.
		switcher.getChildAt(0).performClick();
		settle();
		assertEquals(before + 1, ShadowContentResolver.getStatus(account, "org.jalvivik.cppfree").syncRequests);
		// The device sync manager hears a state change and rereads whether the sync is running.
		DeviceSyncManager.DEVICE.syncStateChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		settle();
		assertEquals(1, switcher.getDisplayedChild());
		// After cancelling, the same notice switches back to the button.
		ContentResolver.cancelSync(account, "org.jalvivik.cppfree");
		DeviceSyncManager.DEVICE.syncStateChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		settle();
		assertEquals(0, switcher.getDisplayedChild());
	}

	@Test
	public void theFreePackageKeepsThePlainPriorityAndPromptsEveryFourthSave() throws Exception {
		// The complex priority preference is set, yet the plain priority box stays visible and the
		// complex one gone.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_complex_priority", true).commit();
		TaskAdder adder = screen.headerController;
		shadowOf(activity).clickMenuItem(R.id.ay_action_new);
		assertEquals(View.VISIBLE, adder.views.priority.getVisibility());
		assertEquals(View.GONE, adder.views.priorityComplex.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.ay_action_adder_done);
		// Done with an empty title shows the empty-task toast.
		assertEquals(activity.getString(R.string.ay_empty_task), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.ay_action_new);
		shadowOf(activity).clickMenuItem(R.id.ay_action_adder_toogle);
		for (int i = 1; i <= 4; i++) {
			adder.views.titleEdit.setText("Item " + i);
			shadowOf(activity).clickMenuItem(R.id.ay_action_adder_done);
			settle();
			Dialog prompt = ShadowDialog.getLatestDialog();
			// Only the fourth save shows a dialog, the upgrade prompt; the task is still stored.
			assertEquals(i == 4, prompt != null && prompt.isShowing());
		}
		assertEquals(activity.getString(R.string.upgrade_prompt), dialogText());
		reload();
		assertNotNull(shown("Item 4"));
	}

	@Test
	public void aShownListGoneFromTheStoreKeepsTheAllListSortMode() throws Exception {
		clickPanel("All lists");
		clickPanel("Title");
		// A list id absent from the store makes the load fall back to the default list while the
		// TITLE sort stays.
		screen.currentList = org.jalvivik.tasks.data.TaskList.withId(999);
		screen.syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		settle();
		assertEquals("(default list)", screen.currentList.name);
		assertEquals("TITLE", TasksFragment.sortLabel);
	}

	static Object field(Object owner, String name) throws Exception {
		// Looks the field up only on the object's own class, so a field declared in a superclass
		// is not found.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
