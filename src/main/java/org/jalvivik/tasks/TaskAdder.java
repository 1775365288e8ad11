/*
 * Drives the new-task editor at the bottom of the tasks page. Focus on the title opens it and
 * switches the menu to the edit group; the keyboard's Next action, or the done item, saves through
 * the callback; cancel or an empty save closes it again. Showing and hiding work by changing the
 * drawer's bottom margin, either at once or through delayed BottomMarginAnimation runnables. A
 * task dragged onto the title is copied into the editor. The `expanded` flag, `drawerOpen` from
 * TaskEditor and the expand toggle have to stay in step, so listeners are detached while the code
 * changes them itself.
 */
package org.jalvivik.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.utils.ColorPalette;

public class TaskAdder extends TaskEditor implements View.OnDragListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{

	private Menu menu;
	/**
	 * Kept in a field so openEditor can detach and reattach the same listener around its own
	 * setChecked call.
	 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new EditorToggleListener(this);
	private InputMethodManager inputMethod;
	private PageScrollView scrollView;
	private String hintNew;
	private boolean expanded;
	private String hintTitle;
	/**
	 * The drawer's live layout params; changing bottomMargin and then requesting layout moves the
	 * editor.
	 */
	LinearLayout.LayoutParams layoutParams;
	private ToggleButton expandToggle;
	/**
	 * Time of the last accepted keyboard save, used to drop repeats within 500 ms.
	 */
	long lastSubmitTime;
	/**
	 * Counts saves made in a row with the drawer open; it goes back to 0 on the upgrade prompt or
	 * on a save with the drawer closed.
	 */
	int submitCount = 0;

	/**
	 * True while a drag that started with a Task as its local state is in progress.
	 */
	private boolean dragging = false;
	private TasksFragment fragment;

	public TaskAdder(TasksFragment fragment)
	{
		super(fragment, fragment.getActivity());
		this.fragment = fragment;
	}

	private void createTask()
	{
		task = Task.create();
		bindTask();
	}

	private void resetInput()
	{
		// After a save the next entry starts as a copy of the task just added, with the title
		// cleared and the keyboard kept up for fast entry.
		task = Task.copyOf(task);
		views.titleEdit.setText("");
		views.titleEdit.requestFocus();
		inputMethod.showSoftInput(views.titleEdit, 0);
	}

	private void markClosed()
	{
		expanded = false;
	}

	private void hideEditor()
	{
		// A large negative margin pushes the drawer out of view without an animation.
		layoutParams.bottomMargin = -1000;
		views.drawer.requestLayout();
	}

	/**
	 * Each group is enabled and shown together, so only the requested groups can be tapped. The
	 * toggle button's background follows drawerOpen. The adder toggle item must have an action
	 * view containing theButton.
	 */
	private void setMenuGroups(boolean calendar, boolean bars, boolean tasks_edit)
	{
		menu.setGroupEnabled(R.id.group_calendar, calendar);
		menu.setGroupVisible(R.id.group_calendar, calendar);
		menu.setGroupEnabled(R.id.group_tasks, bars);
		menu.setGroupVisible(R.id.group_tasks, bars);
		menu.setGroupEnabled(R.id.group_tasks_edit, tasks_edit);
		menu.setGroupVisible(R.id.group_tasks_edit, tasks_edit);

		View v = menu.findItem(R.id.ay_action_adder_toogle).getActionView();
		v = v.findViewById(R.id.theButton);

		if (!drawerOpen) {
			v.setBackgroundResource(R.drawable.round_highlight);
		} else {
			v.setBackgroundResource(R.drawable.view_bg_hl);
		}
	}
	private void dismissEditor()
	{
		// Does nothing unless the editor is expanded, which makes a second close harmless. An open
		// drawer is closed first so the toggle and button state are reset before the menu goes
		// back to the task group.
		if (expanded) {
			expanded = false;
			reminderCleared = false;
			if (drawerOpen) {
				toggleDrawer();
			}
			refreshMenu();
			hideKeyboard();
			views.titleEdit.setText("");
			views.titleEdit.setHint(hintNew);
			collapseDelayed();
		}
	}

	private void expandDelayed()
	{
		// Skipped when the margin is already 0, because the editor is then fully shown.
		if (layoutParams.bottomMargin != 0) {
			rootView.postDelayed(new ExpandEditorRunnable(this), 100);
		}
	}

	private void collapseDelayed()
	{
		// The 100 ms delay lets the keyboard hide before the drawer animates.
		rootView.postDelayed(new CollapseEditorRunnable(this), 100);
	}

	private void hideKeyboard()
	{
		// Only a focused view can give the window token needed to hide the keyboard; focus then
		// moves to the current page.
		final View view = activity.getCurrentFocus();
		if (view != null) {
			if (inputMethod.isActive()) {
				inputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			scrollView.focusCurrentPage();
		}
	}

	private void refreshMenu()
	{
		menu = fragment.getMenu();
		if (menu != null) {
			setMenuGroups(false, true, false);
		}
	}

	private void showEditor()
	{
		layoutParams.bottomMargin = 0;
		views.drawer.requestLayout();
	}

	@Override
	public void saveState(Bundle outState)
	{
		// State is saved only while expanded, so a collapsed editor restores empty.
		if (isExpanded()) {
			super.saveState(outState);
		}
	}

	/**
	 * Must run before the other methods, since it sets layoutParams, inputMethod, scrollView, the
	 * hints and the toggle that they all use.
	 */
	public void initView(LayoutInflater inflater, PageScrollView scrollView)
	{
		super.initViews(inflater, R.layout.ay_task_edit);
		this.scrollView = scrollView;
		Resources r = activity.getResources();
		hintNew = r.getString(R.string.ay_hint_new_task);
		hintTitle = r.getString(R.string.ay_hint_title);
		layoutParams = (LinearLayout.LayoutParams) views.drawer.getLayoutParams();
		views.titleEdit.setOnFocusChangeListener(this);
		inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		fragment.onObjectSelected(this, 3);
		expandToggle = (ToggleButton) rootView.findViewById(R.id.expand);
		expandToggle.setVisibility(View.INVISIBLE);
		views.titleEdit.setOnEditorActionListener(this);
		views.titleEdit.setOnDragListener(this);
	}

	public void addTask(Task task)
	{
		// The dropped or given task is copied, so edits don't change the original.
		setTask(new Task(task));
		bindTask();
		views.titleEdit.requestFocus();
		showKeyboard();
	}

	public boolean onMenuItemSelected(MenuItem item)
	{
		boolean result = true;
		// Returns false for any other item id so the caller can handle it.
		switch (item.getItemId()) {
			case R.id.ay_action_adder_toogle:
				toggleDrawer();
				break;
			case R.id.ay_action_adder_cancel:
				cancelEdit();
				break;
			case R.id.ay_action_adder_done:
				saveTask();
				break;
			default:
				result = false;
		}
		return result;
	}

	public Rect getTitlePadding()
	{
		final View tEdit= rootView.findViewById(R.id.titleEdit);
		// The title's background must be a StateListDrawable, or the cast throws; its padding
		// fills the returned Rect.
		StateListDrawable shape = (StateListDrawable)tEdit.getBackground();
		Rect r=new Rect();
		shape.getPadding(r);
		return r;
	}

	void openEditor()
	{
		if (!expanded) {
			expanded = true;
			applyPriorityMode();
			// The toggle's listener is removed while it is checked here, so the change doesn't
			// start EditorToggleListener's animation; expandDelayed animates instead.
			expandToggle.setOnCheckedChangeListener(null);
			expandToggle.setChecked(true);
			views.titleEdit.setOnEditorActionListener(null);
			expandToggle.setOnCheckedChangeListener(toggleListener);
			showEditMenu();
			views.titleEdit.setHint(hintTitle);
			expandDelayed();
		}
	}

	public void showKeyboard()
	{
		if (!views.titleEdit.isFocused()) {
			views.titleEdit.requestFocus();
		}
		inputMethod.showSoftInput(views.titleEdit, 0);
	}

	public void showEditMenu()
	{
		menu = fragment.getMenu();
		if(menu!=null) {
			setMenuGroups(false,false,true);
		}
	}


	/**
	 * Like resetAndHide, it closes the state and starts a fresh task, but leaves the editor in
	 * place at margin 0 with the title hint.
	 */
	public void resetAndShow()
	{
		refreshMenu();
		hideKeyboard();
		markClosed();
		createTask();
		views.titleEdit.setHint(hintTitle);
		showEditor();
	}

	public void bindRestoredTask()
	{
		bindTask();
		views.titleEdit.requestFocus();
		// Clearing the flag marks the restored task as bound, so it is not applied again.
		restored = false;
	}

	public void resetAndHide()
	{
		refreshMenu();
		hideKeyboard();
		markClosed();
		createTask();
		hideEditor();
		views.titleEdit.setHint(hintNew);
	}

	@Override
	public void bindTask()
	{
		// The background shows the completed or active colour before the fields are bound.
		rootView.setBackgroundColor(task.isCompleted() ? ColorPalette.completedBackground : ColorPalette.activeBackground);
		super.bindTask();
	}

	@Override
	void toggleDrawer()
	{
		super.toggleDrawer();
		// After the base class flips drawerOpen, the expand toggle and the menu button are brought
		// in line: hidden with a round highlight when closed, shown with the other highlight when
		// open.
		View v = fragment.getMenu().findItem(R.id.ay_action_adder_toogle).getActionView();
		v = v.findViewById(R.id.theButton);
		if (!drawerOpen) {
			if (isExpanded()) {
				expandToggle.setChecked(true);
			}
			expandToggle.setVisibility(View.INVISIBLE);
			v.setBackgroundResource(R.drawable.round_highlight);
		} else {
			if (isExpanded()) {
				expandToggle.setChecked(false);
			}
			expandToggle.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.view_bg_hl);
		}
	}
	@Override
	boolean saveTask()
	{
		boolean result = false;
		readFields();
		// An empty task is not added; the user sees a toast and the editor closes, and the method
		// returns false.
		if (task.isEmpty()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.ay_empty_task),
					Toast.LENGTH_SHORT).show();
			dismissEditor();
		} else {
			callback.addTask(task);
			if (drawerOpen) {
				// Example: with the drawer open, the fourth save in a row makes submitCount 4,
				// which is more than 3.
				submitCount++;
				// In packages whose name ends with "free", every fourth save with the drawer open
				// shows the upgrade prompt and closes the editor; resetInput still follows.
				if(activity.getPackageName().endsWith("free") && submitCount>3) {
					com.android.calendar.CalendarPreferences.showUpgradePrompt(activity);
					submitCount = 0;
					dismissEditor();
				}
				resetInput();
			} else {
				// A save with the drawer closed ends the run of saves and closes the editor.
				submitCount = 0;
				dismissEditor();
			}
			result = true;
		}
		return result;
	}

	@Override
	void cancelEdit()
	{
		dismissEditor();
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Mirrors the completed checkbox in the editor's background colour before the base class
		// handles the change.
		rootView.setBackgroundColor(isChecked ? ColorPalette.completedBackground : ColorPalette.activeBackground);
		super.onCheckedChanged(buttonView, isChecked);
	}

	@Override
	public boolean onDrag(View adapterView, DragEvent event)
	{
		// Unless a task is being dragged, the title field handles the event itself
		if (event.getAction() != DragEvent.ACTION_DRAG_STARTED && !dragging) {
			return views.titleEdit.onDragEvent(event);
		}
		// Only Task drags reach these cases: the flag is set when a drag starts with a Task as
		// local state, and any other drag goes to the title field.
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				if(event.getLocalState() instanceof Task)  {
					dragging = true;
					views.titleEdit.setHint(activity.getString(R.string.drop_to_copy));
					return true;
				} else {
					dragging = false;
					return views.titleEdit.onDragEvent(event);
				}
			case DragEvent.ACTION_DRAG_ENTERED:
				views.titleEdit.setActivated(true);
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
				views.titleEdit.setActivated(false);
				return true;
			case DragEvent.ACTION_DROP:
				views.titleEdit.setActivated(false);
				// The dropped Task is copied into the editor through addTask, which also focuses
				// the title and shows the keyboard.
				addTask((Task) event.getLocalState());
				return true;
			case DragEvent.ACTION_DRAG_ENDED:
				// The title hint comes back while expanded; otherwise the new-task hint.
				views.titleEdit.setHint(isExpanded() ? hintTitle : hintNew);
				return true;
			default:
				return true;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		// Only the Next action saves; every other action returns false so the field's default
		// handling runs.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			// Ignore repeated actions within 500 ms
			if (Math.abs(System.currentTimeMillis() - lastSubmitTime) > 500) {
				lastSubmitTime = System.currentTimeMillis();
				saveTask();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus) {
			// The page scrolls to its end first so the opened editor is in view.
			scrollView.scrollToEnd();
			openEditor();
		}
	}
}
