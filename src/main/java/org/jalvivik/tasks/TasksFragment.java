/*
 * Shows the user's task lists and their tasks, either one list at a time or all lists merged
 * (all-list mode), with a sort mode kept separately for each of the two modes. onAttach and
 * onCreate read preferences and start loading; TaskDataLoader answers through onTasksLoaded, which
 * fixes the current list and the menus, and onAccountsLoaded, which fills the task adapter and
 * resets the header editor. Views, adapters and dialogs are handed to the fragment through
 * onViewSelected, onAdapterItemSelected and onObjectSelected with a slot number, and the fragment
 * attaches its listeners to them. Edits are written through TaskWriter, then applied to the loaded
 * objects and shown by refreshing the adapters. Selection, sort modes and the current list are
 * shared state that onPause writes back to preferences.
 */
package org.jalvivik.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.jalvivik.common.view.ConfirmDialog;
import org.jalvivik.common.view.PageEventSource;
import org.jalvivik.common.view.ToastBar;
import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.PendingOperation;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataListener;
import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;
import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.jalvivik.tasks.utils.ColorPalette;
import org.jalvivik.tasks.utils.DeleteListDialog;
import org.jalvivik.tasks.utils.NewListCallback;
import org.jalvivik.tasks.utils.NewListDialog;
import org.jalvivik.tasks.utils.RenameListDialog;
import org.jalvivik.tasks.utils.ShareCallback;
import org.jalvivik.tasks.utils.SortShareDialog;
import org.jalvivik.tasks.utils.TaskRefreshListener;
import org.jalvivik.tasks.sync.TCPcppfree;

/**
 * One fragment serves as listener for many interfaces; the constructor that takes a list id is the
 * reason the lint warning is suppressed.
 */
@SuppressLint("ValidFragment")
public class TasksFragment extends Fragment implements AbsListView.MultiChoiceModeListener, com.android.calendar.CalendarQueryListener,
		TaskEditListener, TaskListSource, PageChangeListener, TaskMoveListener, TaskListCallback,
		TaskDataListener, TaskEditorView, ShareCallback {
	static final String TAG = TasksFragment.class.getName();
	/**
	 * Static, so the value outlives this instance; updateTitles writes it and bindTitles reads it.
	 */
	public static String headerTitle = "";
	public static String sortLabel = "";
	Handler handler = new Handler();
	private ToastBar toastBar;
	/**
	 * Set only by the id constructor; while true, onCreate forces all-list mode and onPause stores
	 * the saved preference values instead of the forced ones.
	 */
	private boolean hasInitialList;
	private ListView taskListView;
	private View footerView, addButton;
	Menu optionsMenu;
	PageScrollView pageScroll;
	private ListView multiChoiceList;
	private SyncStatusObserver syncObserver = new SyncStatusListener(this);
	private View.OnClickListener syncClickListener = new TitleClickListener(this);
	/**
	 * onPause sets this again so that the next onResume reruns AccountChangeTask through
	 * loadIfNeeded.
	 */
	boolean needsLoad = true;
	ArrayList<TaskAccount> taskLists = new ArrayList<TaskAccount>();
	TaskListAdapter listAdapter;
	SidePanel sidePanelAdapter;
	TaskAdapter taskAdapter;
	SortModeAdapter sortAdapter;
	/**
	 * True until the first onAccountsLoaded that takes the refresh branch; that call restores a
	 * saved task and scrolls to the initial list.
	 */
	private boolean firstLoad = true;
	private PageEventSource uncheckListener = new SelectionCheckListener(this);
	private PageEventSource deleteListListener = new TaskListDeleteListener(this);
	private NewListCallback newListListener = new ListCreateListener(this);
	private TaskRefreshListener refreshListener = new TitleUpdateListener(this);
	private CompoundButton.OnCheckedChangeListener selectAllListener = new CheckedChangeListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	private View.OnClickListener footerClickListener = new ActionClickListener(this);
	private View.OnClickListener addClickListener = new ListOptionsClickListener(this);
	/**
	 * Passed to taskAdapter.findDayPosition on the first load to scroll the task list.
	 */
	private long initialListId;
	AdapterView.OnItemLongClickListener itemLongClickListener = new TaskLongClickListener(this);
	TaskAdder headerController;
	private CompoundButton.OnCheckedChangeListener headerCheckListener = new TaskCompletedListener(this);
	private AdapterView.OnItemClickListener multiItemClickListener = new TaskItemClickListener(this);
	/**
	 * Written by needsReload and read by applyListSelection right after it; true when the switch
	 * enters or leaves all-list mode.
	 */
	boolean modeChanged;
	boolean inSelectionMode;
	/**
	 * Static, so a bundle saved by one instance can restore the header editor of the next;
	 * onResume clears it.
	 */
	private static Bundle savedState;
	/**
	 * Set by selectList so that the onAccountsLoaded answer to its loader runs the header and
	 * scroll branch.
	 */
	private boolean pendingRefresh;
	private Toast pendingToast;
	private String oneItemText;
	private String nItemsText;
	private String selectItemsText;
	private ActionMode actionMode;
	private TaskExportAdapter exporter;
	private String allListTitle;
	private String[] sortModeNames;
	Activity activity;
	LayoutInflater inflater;
	private Resources resources;
	/**
	 * The value 2 means all-list mode and any value other than 0 counts as a filter; onCreate
	 * reads it from preferences with 1 as the default.
	 */
	int allListState;
	/**
	 * Index into sortModeNames for a single list; allListSortMode plays the same role in all-list
	 * mode.
	 */
	int sortMode;
	private int allListSortMode;
	TaskList currentList;
	TaskWriter taskStore;
	private com.android.calendar.CalendarQueryManager queryManager;

	TaskDataLoader syncController;
	com.android.calendar.CalendarQueryManager settingsManager;

	/**
	 * These two keep the preference values while an initial list forces all-list mode, so onPause
	 * can write them back unchanged.
	 */
	private int savedAllListState;
	private int savedAllListSortMode;
	/**
	 * Handle returned by ContentResolver.addStatusChangeListener in onResume and released in
	 * onPause.
	 */
	private Object syncHandle;
	/**
	 * Set in onPause; the next onAccountsLoaded only clears it and skips its refresh branch.
	 */
	private boolean pausedFlag;

	public TasksFragment() {
	}

	public TasksFragment(long initId) {
		hasInitialList = true;
		initialListId = initId;
	}

	/**
	 * The subtitle follows the checked count: none clears it, one uses oneItemText, and for 3
	 * checked items the "%s" in nItemsText becomes "3". The strings are loaded in
	 * onCreateActionMode, which runs first.
	 */
	private void updateActionSubtitle(ActionMode actionMode) {
		switch (multiChoiceList.getCheckedItemCount()) {
		case 0:
			actionMode.setSubtitle(null);
			break;
		case 1:
			actionMode.setSubtitle(oneItemText);
			break;
		default:
			actionMode.setSubtitle(nItemsText.replace("%s", Integer.toString(multiChoiceList.getCheckedItemCount())));
			break;
		}
	}

	/**
	 * Opens the system chooser for a plain-text ACTION_SEND intent with the given text.
	 */
	void shareText(String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.ay_share_choose)));
	}

	/**
	 * Sort mode -1 is used while selecting or when no accounts are loaded; otherwise 0 in all-list
	 * mode and 1 for a single list, the same rule as refreshSortUi. The footer stops taking clicks
	 * while selecting.
	 */
	private void setSelectionMode(boolean selectionMode) {
		inSelectionMode = selectionMode;
		if (selectionMode || taskLists.size() == 0) {
			sortAdapter.setSortMode(-1);
		} else {
			if (isAllListMode()) {
				sortAdapter.setSortMode(0);
			} else {
				sortAdapter.setSortMode(1);
			}
		}
		footerView.setClickable(!selectionMode);
	}

	boolean isCurrentList(TaskList folder) {
		return isAllListMode() || folder == currentList;
	}

	/**
	 * Example: current state 1 and new state 2 differ in all-list mode, so modeChanged becomes
	 * true and a reload is needed. With both states at 1, it returns false only if the sort mode
	 * of the active mode is unchanged and the very same TaskList object is given.
	 */
	private boolean needsReload(TaskList selectedTaskList, int selectedAllListState, int newSortMode) {
		if ((selectedAllListState == 2) ^ (this.allListState == 2)) {
			modeChanged = true;
		} else {
			modeChanged = false;
			if ((isAllListMode() ? newSortMode == allListSortMode : newSortMode == sortMode)
					&& selectedTaskList == currentList) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When modeChanged is set, neither stored sort mode is replaced, so newSortMode is only taken
	 * within the same mode.
	 */
	final void applyListSelection(TaskList selectedList, int selectedState, int newSortMode) {
		allListState = selectedState;
		sidePanelAdapter.setEnabledState(hasFilter());
		if (!modeChanged) {
			if (isAllListMode()) {
				allListSortMode = newSortMode;
			} else {
				sortMode = newSortMode;
			}
		}
		currentList = selectedList;
		updateTitles();
	}

	/**
	 * The first call after the id constructor sends one calendar query and clears hasInitialList.
	 * Without a reload only allListState is updated; otherwise the selection is applied, any
	 * action mode and pending toast are closed, and the accounts loader is restarted with
	 * pendingRefresh set.
	 */
	final void selectList(TaskList selectedList, int selectedState, int newSortMode) {
		if (hasInitialList) {
			hasInitialList = false;
			com.android.calendar.CalendarQuery cq = new com.android.calendar.CalendarQuery();
			cq.eventType = 8192L;
			queryManager.sendEvent(this, cq);
		}
		if (!needsReload(selectedList, selectedState, newSortMode)) {
			allListState = selectedState;
			return;
		}
		applyListSelection(selectedList, selectedState, newSortMode);
		refreshSortUi();
		if (actionMode != null) {
			actionMode.finish();
		}
		if (pendingToast != null) {
			pendingToast.cancel();
		}
		syncController.startLoader(TaskDataLoader.LOADER_TASKS_ACCOUNTS_LOADED);
		pendingRefresh = true;
	}

	final boolean hasFilter() {
		return allListState != 0;
	}

	final boolean isAllListMode() {
		return allListState == 2;
	}

	/**
	 * In all-list mode the ids of every loaded list are refreshed; otherwise only the current
	 * list, and only if its id is positive. Outside all-list mode currentList must not be null.
	 * The task ids come from all accounts or from the current list, matching the mode.
	 */
	final void clearCompletedTasks() {
		ArrayList<Long> listsToRefresh = new ArrayList<Long>();
		if (isAllListMode()) {
			for (TaskList taskList : TaskAccount.allTasks(taskLists)) {
				listsToRefresh.add(taskList.taskListId);
			}
		} else if (currentList.taskListId > 0) {
			listsToRefresh.add(currentList.taskListId);
		}
		taskStore.hideTaskLists(isAllListMode() ? TaskAccount.collectTaskIds(taskLists) : currentList.collectTaskIds(),
				listsToRefresh, false);
		taskAdapter.refresh();
	}

	/**
	 * needsLoad is cleared after the task starts, so repeated calls between two pauses start it
	 * once.
	 */
	private void loadIfNeeded() {
		if (needsLoad) {
			startLoadTask();
			needsLoad = false;
		}
	}

	private void startLoadTask() {
		AccountChangeTask task = new AccountChangeTask(this);
		task.execute();
	}

	/**
	 * Needs both the header controller and the options menu; it is called from onObjectSelected
	 * and onCreateOptionsMenu because either may arrive first. The click listener goes on the
	 * theButton child of the item's action view.
	 */
	private void setupAdderToggle() {
		if (headerController != null && optionsMenu != null) {
			MenuItem toggleItem = optionsMenu.findItem(R.id.ay_action_adder_toogle);
			toggleItem.getActionView().findViewById(R.id.theButton).setOnClickListener(new MenuItemClickListener(this, toggleItem));
		}
	}

	/**
	 * Marks the side panel and the selected list for the active mode and selects the matching sort
	 * mode; a null current list selects id -1.
	 */
	private void refreshSortUi() {
		if (isAllListMode()) {
			sidePanelAdapter.setActivatedState(true);
			listAdapter.setSelectedId(-1L);
			sortAdapter.setSelectedMode(allListSortMode);
		} else {
			sidePanelAdapter.setActivatedState(false);
			listAdapter.setSelectedId(currentList != null ? currentList.taskListId : -1L);
			sortAdapter.setSelectedMode(sortMode);
		}
		sortAdapter.setSortMode(taskLists.size() == 0 ? -1 : isAllListMode() ? 0 : 1);
	}

	/**
	 * Asks TaskStatus about the sort mode of whichever mode is active.
	 */
	final boolean isSortModeAvailable() {
		return isAllListMode() ? TaskStatus.isActiveStatus(allListSortMode) : TaskStatus.isActiveStatus(sortMode);
	}

	final void dismissToast() {
		toastBar.hide();
	}

	/**
	 * Without a current list the title falls back to the no_list string even in all-list mode.
	 * Example: in all-list mode with allListSortMode 5 the label is sortModeNames[5] in upper case
	 * for the default locale.
	 */
	final void updateTitles() {
		if (currentList != null) {
			headerTitle = isAllListMode() ? allListTitle : currentList.name;
		} else {
			headerTitle = activity.getString(R.string.no_list);
		}
		// The sort mode of the active mode indexes ay_sort_mode and must lie within that array.
		sortLabel = sortModeNames[isAllListMode() ? allListSortMode : sortMode];
		sortLabel = sortLabel.toUpperCase(Locale.getDefault());
		queryManager.sendEvent(this, 1024L, null, null, null, 0L, 11, 0L, null, null);
	}

	/**
	 * Page 1 hides the new-list button and enters selection mode; page 0 undoes both; other pages
	 * are ignored.
	 */
	@Override
	public void onPageSelected(int state) {
		switch (state) {
		case 1:
			sidePanelAdapter.animateNewButtonOut();
			setSelectionMode(true);
			break;
		case 0:
			sidePanelAdapter.animateNewButtonIn();
			setSelectionMode(false);
			break;
		}
	}

	@Override
	public void onShareChosen(int shareMode, boolean keepFolders, TaskList taskList, ArrayList<Task> tasks) {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		if (exporter == null) {
			exporter = new TaskExportAdapter(activity);
		}
		if (taskList == null) {
			exporter.setTasksForNew(shareMode, keepFolders, tasks, new TasksShareTextListener(this));
		} else {
			exporter.setTaskListForEdit(shareMode, keepFolders, taskList, new ListShareTextListener(this));
		}
	}

	@Override
	public void onItemChanged(long listId, int newOrder, boolean isGroup) {
		TaskList taskList = TaskAccount.findTaskListById(taskLists, listId);
		taskList.order = newOrder;
		// The account's lists are sorted by order and, for a group, their orders spread again. A
		// group then persists the order of every member list instead of the one list.
		taskList.group.sortTasks();
		if (isGroup) {
			taskList.group.spreadOrder();
		}
		listAdapter.refresh();
		if (!isGroup) {
			taskStore.setTaskListOrder(taskList, false);
		} else {
			for (TaskList sub : taskList.group.tasks) {
				taskStore.setTaskListOrder(sub, false);
			}
		}
	}

	@Override
	public void onTaskMoved(long taskId, long parentId, long previousId) {
		for (TaskAccount account : taskLists) {
			for (TaskList list : account.tasks) {
				Task target = list.findTaskById(taskId);
				if (target == null || target.isBetween(parentId, previousId))
					continue;
				Task beneath = list.findTaskById(parentId);
				if (beneath != null) {
					// Dropping an open task under a completed parent passes the parent's collected
					// tasks, with today's Julian day, to updateTasksCompletion with false, and the
					// adapter is refreshed.
					if (beneath.isCompleted() && !target.isCompleted()) {
						taskStore.updateTasksCompletion(
								beneath.collectScheduled(false, com.android.calendar.CalendarPreferences.getTodayJulianDay(activity)),
								false, false);
						taskAdapter.refresh();
					}
					target.moveAfter(beneath, list.findTaskById(previousId));
					PendingOperation editOperation = new PendingOperation();
					// The current time in milliseconds is this operation's updated time.
					editOperation.updatedTime = System.currentTimeMillis();
					editOperation.parentId = parentId;
					editOperation.previousId = previousId;
					editOperation.taskId = taskId;
					editOperation.listId = list.taskListId;
					taskStore.moveTask(editOperation, false);
				}
				// Stops after the first list that holds taskId and passes the isBetween check,
				// whether or not parentId was found there.
				return;
			}
		}
	}

	@Override
	public void onViewSelected(View view, int position) {
		switch (position) {
		case 3:
			pageScroll = (PageScrollView) view;
			pageScroll.setOnPageEventListener(this);
			break;
		case 0:
			CheckBox checkBox = (CheckBox) view;
			checkBox.setChecked(hasFilter());
			checkBox.setOnCheckedChangeListener(selectAllListener);
			break;
		case 2:
			taskListView = (ListView) view;
			taskListView.setOnItemClickListener(itemClickListener);
			taskListView.setOnItemLongClickListener(itemLongClickListener);
			break;
		case 5:
			footerView = view;
			footerView.setOnClickListener(footerClickListener);
			break;
		case 1:
			addButton = view;
			addButton.setOnClickListener(addClickListener);
			break;
		case 6:
			CheckBox headerCheckBox = (CheckBox) view;
			headerCheckBox.setOnCheckedChangeListener(headerCheckListener);
			break;
		case 4:
			// The header editor is added as a list header, so list positions include it;
			// onAccountsLoaded adds getHeaderViewsCount for this reason. headerController must
			// already exist, which onCreate ensures.
			multiChoiceList = (ListView) view;
			multiChoiceList.setOnItemClickListener(multiItemClickListener);
			multiChoiceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			multiChoiceList.setMultiChoiceModeListener(this);
			multiChoiceList.setSaveEnabled(true);
			multiChoiceList.addHeaderView(headerController.getRootView());
			break;
		}
	}

	@Override
	public void onAdapterItemSelected(Adapter adapter, int position) {
		switch (position) {
		case 2:
			taskAdapter = (TaskAdapter) adapter;
			taskAdapter.setItemPadding(headerController.getTitlePadding());
			taskAdapter.setMoveListener(this);
			break;
		case 1:
			listAdapter = (TaskListAdapter) adapter;
			listAdapter.setOrderListener(this);
			break;
		case 3:
			sortAdapter = (SortModeAdapter) adapter;
			break;
		case 0:
			sidePanelAdapter = (SidePanel) adapter;
			sidePanelAdapter.attach(hasFilter());
			break;
		}
	}

	/**
	 * Either view may be null and is then skipped.
	 */
	public void bindTitles(TextView titleView, TextView sortModeView) {
		if (titleView != null)
			titleView.setText(headerTitle);
		if (sortModeView != null)
			sortModeView.setText(sortLabel);
	}

	@Override
	public void onCalendarEvent(com.android.calendar.CalendarQuery calendarQuery) {
	}

	@Override
	public void onObjectSelected(Object object, int position) {
		switch (position) {
		case 2:
			DeleteListDialog deleteDialog = (DeleteListDialog) object;
			deleteDialog.show(deleteListListener);
			break;
		case 0:
			NewListDialog newListDialog = (NewListDialog) object;
			newListDialog.setCallback(newListListener);
			break;
		case 4:
			TaskEditor editor = (TaskEditor) object;
			editor.setCallback(this);
			break;
		case 3:
			headerController = (TaskAdder) object;
			headerController.getRootView().setVisibility(View.GONE);
			headerController.setCallback(this);
			if (headerController.isExpanded() || headerController.isTaskLoaded()) {
				headerController.showEditMenu();
			}
			setupAdderToggle();
			break;
		case 7:
			ConfirmDialog clearDialog = (ConfirmDialog) object;
			clearDialog.show(uncheckListener);
			break;
		case 1:
			RenameListDialog renameDialog = (RenameListDialog) object;
			renameDialog.setListener(refreshListener);
			break;
		case 6:
			SortShareDialog shareDialog = (SortShareDialog) object;
			shareDialog.setCallback(this);
			break;
		}
	}

	@Override
	public void onAccountsLoaded(ArrayList<TaskAccount> result) {
		taskLists = result;
		taskAdapter.setTasks(taskLists, isAllListMode() ? allListSortMode : sortMode);
		if (!pendingRefresh && !firstLoad || pausedFlag) {
			pausedFlag = false;
		} else {
			pendingRefresh = false;
			boolean showDates = false;
			// Only on the first load outside a pause is a restored task bound, and the reset below
			// is then skipped.
			if (firstLoad && !pausedFlag && headerController.isTaskLoaded()) {
				showDates = true;
				headerController.bindRestoredTask();
			}
			if (firstLoad) {
				firstLoad = false;
				if (hasInitialList) {
					// Example: if findDayPosition returns 4 and there is one header view, the list
					// scrolls to position 5.
					int dayPos = taskAdapter.findDayPosition(initialListId)
							+ multiChoiceList.getHeaderViewsCount();
					multiChoiceList.setSelectionFromTop(dayPos, 0);
				}
			}
			if (headerController != null && !showDates) {
				// With no enabled task the editor is reset and shown; otherwise reset and hidden.
				if (!TaskAccount.anyTaskEnabled(taskLists)) {
					headerController.resetAndShow();
				} else {
					headerController.resetAndHide();
				}
			}
			// The editor hidden in onObjectSelected becomes visible once a current list exists.
			if (currentList != null && headerController.getRootView().getVisibility() == View.GONE) {
				headerController.getRootView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void addTask(Task task) {
		task.parent = Task.createRoot();
		TaskChangeObserver editListener = new TaskChangeObserver(this, Objects.requireNonNull(taskStore));
		taskStore.insertTask(task, false, editListener);
	}

	@Override
	public void setTaskPriority(Task task, int priority) {
		taskStore.setPriority(task, priority);
		task.priority = priority;
		taskAdapter.refresh();
	}

	@Override
	public void updateTask(Task task, Task original) {
		taskStore.updateTask(task, original, false);
		taskAdapter.refresh();
	}

	@Override
	public void onTaskDropped(TaskList targetList, Task draggedTask) {
		TaskList actualTarget = TaskAccount.findTaskListById(taskLists, targetList.taskListId);
		TaskList actualSource = TaskAccount.findTaskListById(taskLists, draggedTask.tasklist.taskListId);
		Task task = actualSource.findTaskById(draggedTask.taskId);
		if (task.tasklist.taskListId != actualTarget.taskListId) {
			taskStore.moveTasksToList(task, actualTarget, false);
			if (isAllListMode()) {
				task.setTasklist(actualTarget);
			} else {
				task.moveAfter(null, null);
			}
			taskAdapter.refresh();
		}
	}

	@Override
	public long getSupportedEventTypes() {
		return 0L;
	}

	@Override
	public void onTasksLoaded(ArrayList<TaskAccount> result) {
		taskLists = result;
		if (currentList != null) {
			currentList = TaskAccount.findTaskListById(taskLists, currentList.taskListId);
		}
		if (currentList == null) {
			ArrayList<TaskList> allTasks = TaskAccount.allTasks(taskLists);
			if (allTasks.size() > 0) {
				selectList(allTasks.get(0), allListState, isAllListMode() ? allListSortMode : sortMode);
			}
		}
		if (currentList == null) {
			// Runs only when no current list exists and the provider holds no task list yet.
			if (!TCPcppfree.hasTaskLists(activity.getContentResolver())) {
				// No task lists yet: add a default list per Google account and an intro task in the first one
				AccountManager accountManager = AccountManager.get(activity);
				Account[] accountArray = accountManager.getAccountsByType("com.google");
				ContentValues values = new ContentValues();
				values.put("_updated_time", 0);
				values.put("is_defalut", 1);
				values.put("title", "(default list)");
				values.put("_sync_state", -3);
				boolean needsIntro = false;
				// One default list is inserted for each account, but only the first gets the intro
				// task, due today at midnight UTC; the new list id is read from the last segment
				// of the returned URI.
				for (Account account : accountArray) {
					values.put("account", account.name);
					Uri listUri = activity.getContentResolver().insert(TaskListsContract.TASKLISTS_ALT_URI, values);
					if (!needsIntro) {
						Time time = new Time("UTC");
						time.setToNow();
						ContentValues taskValues = new ContentValues();
						taskValues.put("_updated_time", 1);
						time.second = 0;
						time.minute = 0;
						time.hour = 0;
						taskValues.put("due", time.toMillis(false));
						taskValues.put("notes", activity.getString(R.string.intro_notes));
						taskValues.put("title", activity.getString(R.string.intro_title));
						taskValues.put("position", "0");
						long tempListId = Long.parseLong(listUri.getLastPathSegment());
						taskValues.put("tasklist_id", tempListId);
						activity.getContentResolver().insert(TasksContract.TASKS_ALT_URI, taskValues);
						needsIntro = true;
					}
					// The task-list loader is restarted and automatic sync enabled once per
					// account; afterwards the sync button's click handler runs and the method
					// returns, so titles and menus are not updated on this pass.
					syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
					ContentResolver.setSyncAutomatically(account, "org.jalvivik.cppfree", true);
				}
				syncClickListener.onClick(null);
				return;
			}
			// Lists exist in the provider but none is current, so the header editor stays hidden.
			headerController.getRootView().setVisibility(View.GONE);
		}
		syncController.startLoader(TaskDataLoader.LOADER_TASKS_ACCOUNTS_LOADED);
		updateTitles();
		listAdapter.setFolders(taskLists);
		// True when at least one TaskAccount was loaded, not only when there are several.
		boolean plural = taskLists.size() != 0;
		addButton.setEnabled(plural);
		// Sort mode is -1 with no accounts, else 1; refreshSortUi then sets it again for the
		// active mode.
		sortAdapter.setSortMode(!plural ? -1 : 1);
		refreshSortUi();
	}

	@Override
	public void deleteTask(Task task) {
		TaskList folder = TaskAccount.findTaskListById(taskLists, task.tasklist.taskListId);
		task = folder.findTaskById(task.taskId);
		taskStore.deleteTask(task, false);
		task.removeFromParent();
		taskAdapter.refresh();
	}

	@Override
	public void onCloseRequested() {
	}

	@Override
	public void onTaskChanged(Task task) {
		if (multiChoiceList != null) {
			multiChoiceList.smoothScrollToPositionFromTop(0, 0);
		}
		if (headerController != null) {
			headerController.addTask(task);
		}
	}

	@Override
	public ArrayList<Long> getTaskIds() {
		ArrayList<Long> singleId = null;
		if (isAllListMode() || currentList == null) {
			return null;
		}
		singleId = new ArrayList<Long>();
		singleId.add(currentList.taskListId);
		return singleId;
	}

	@Override
	public long getParentId() {
		// -1 means no current list.
		return currentList == null ? -1L : currentList.taskListId;
	}

	@Override
	public long getSelectedId() {
		return 0;
	}

	@Override
	public ArrayList<TaskList> getLists() {
		return TaskAccount.allTasks(taskLists);
	}

	public Menu getMenu() {
		return optionsMenu;
	}

	public void resetPagePosition() {
		pageScroll.snapToPage(-1);
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
		SparseBooleanArray check = multiChoiceList.getCheckedItemPositions();
		ArrayList<Task> tasks = new ArrayList<Task>();
		for (int i = 0; i < multiChoiceList.getCount(); i++) {
			if (check.get(i)) {
				Task task = (Task) multiChoiceList.getItemAtPosition(i);
				tasks.add(task);
			}
		}
		switch (item.getItemId()) {
		case R.id.ay_context_delete:
			String deleteText;
			if (tasks.size() == 1) {
				deleteText = activity.getString(R.string.ay_message_delete_task);
			} else {
				deleteText = activity.getString(R.string.ay_message_delete_tasks).replace("%s", Integer.toString(tasks.size()));
			}
			ConfirmDialog deleteDialog = new ConfirmDialog(activity, 0L, deleteText);
			deleteDialog.show(new BulkDeleteListener(this, tasks, actionMode));
			break;
		case R.id.ay_context_share:
			this.actionMode = actionMode;
			new SortShareDialog(this, inflater, tasks);
			break;
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
		this.activity = getActivity();
		ColorPalette.load(this.activity);
		inflater = LayoutInflater.from(this.activity);
		settingsManager = com.android.calendar.CalendarQueryManager.getInstance(activity);
		resources = this.activity.getResources();
		sortModeNames = resources.getStringArray(R.array.ay_sort_mode);
		allListTitle = resources.getString(R.string.ay_all_list);
		queryManager = com.android.calendar.CalendarQueryManager.getInstance(this.activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allListState = com.android.calendar.CalendarPreferences.getIntPreference(activity, "preference_ay_all_list_state", 1);
		sortMode = com.android.calendar.CalendarPreferences.getIntPreference(activity, "preference_ay_sort_mode", 0);
		allListSortMode = com.android.calendar.CalendarPreferences.getIntPreference(activity, "preference_ay_sort_mode_all_list", 5);
		long showingId = com.android.calendar.CalendarPreferences.getLongPreference(activity, "preference_ay_showing_task_list", 1L);
		currentList = TaskList.withId(showingId);
		taskStore = new TaskWriter(activity);
		syncController = new TaskDataLoader(this, this);
		if (savedInstanceState != null) {
			savedState = savedInstanceState;
		}
		if (headerController == null) {
			headerController = new TaskAdder(this);
			if (savedState != null)
				headerController.restoreState(savedState);
		}
		loadIfNeeded();
		if (hasInitialList) {
			savedAllListState = allListState;
			savedAllListSortMode = allListSortMode;
			allListState = 2;
			allListSortMode = 5;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		if (oneItemText == null) {
			Resources resources = activity.getResources();
			oneItemText = resources.getString(R.string.ay_one_item_selected);
			nItemsText = resources.getString(R.string.ay_n_items_selected);
			selectItemsText = resources.getString(R.string.ay_select_items);
		}
		this.actionMode = actionMode;
		actionMode.getMenuInflater().inflate(R.menu.task_context, menu);
		actionMode.setTitle(selectItemsText);
		updateActionSubtitle(actionMode);
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu = menu;
		if (taskLists == null) {
			optionsMenu.findItem(R.id.ay_action_new).setVisible(false);
		}
		if (headerController != null && headerController.isExpanded()) {
			headerController.showEditMenu();
		}
		ViewSwitcher switcher = (ViewSwitcher) optionsMenu.findItem(R.id.ay_action_sync).getActionView();
		switcher.getChildAt(0).setOnClickListener(syncClickListener);
		setupAdderToggle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ay_tasks, null);
		PageScrollView pageView = (PageScrollView) contentView.findViewById(R.id.pageScroll);
		pageView.bindFragment(this);
		new SidePanel((ListView) contentView.findViewById(R.id.sidePanel), this, this.inflater);
		headerController.initView(inflater, pageView);
		new TaskAdapter((ListView) contentView.findViewById(R.id.tasks), this, pageView.getTasksWidth(),
				this.inflater, headerCheckListener);
		toastBar = new ToastBar(activity);
		return toastBar.wrap(R.layout.toast_bar, new ToastBarListener(this), contentView);
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
	}

	@Override
	public void onDestroyView() {
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onDestroyView();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
		updateActionSubtitle(actionMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.ay_action_new:
			multiChoiceList.smoothScrollToPositionFromTop(0, 0);
			headerController.openEditor();
			headerController.showKeyboard();
			handled = true;
			break;
		case R.id.ay_action_clear_completed:
			clearCompletedTasks();
			handled = true;
			break;
		case R.id.ay_action_view_completed:
			Intent intent = new Intent(activity, ClearedTasksActivity.class);
			activity.startActivity(intent);
			handled = true;
			break;
		case R.id.ay_action_manage_task_lists:
			Runnable scrollTask = new ScrollToTopRunnable(this);
			multiChoiceList.postDelayed(scrollTask, 100L);
			handled = true;
			break;
		case R.id.ay_action_settings:
			settingsManager.sendEvent(this, 64L, null, null, 0L, 0);
			handled = true;
			break;
		default:
			if (headerController != null) {
				handled = headerController.onMenuItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public void onPause() {
		pausedFlag = true;
		needsLoad = true;
		ContentResolver.removeStatusChangeListener(syncHandle);
		syncHandle = null;
		com.android.calendar.CalendarPreferences.setIntPreference(activity, "preference_ay_all_list_state", hasInitialList ? savedAllListState : allListState);
		com.android.calendar.CalendarPreferences.setLongPreference(activity, "preference_ay_showing_task_list", currentList == null ? 1L : currentList.taskListId);
		com.android.calendar.CalendarPreferences.setIntPreference(activity, "preference_ay_sort_mode", sortMode);
		com.android.calendar.CalendarPreferences.setIntPreference(activity, "preference_ay_sort_mode_all_list", hasInitialList ? savedAllListSortMode : allListSortMode);
		super.onPause();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		savedState = null;
		syncHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
		syncObserver.onStatusChanged(0);
		AccountManager accountManager = AccountManager.get(activity);
		Account[] accountArray = accountManager.getAccountsByType("com.google");
		if (accountArray.length == 0) {
			Bundle bundle = new Bundle();
			CharSequence message = getResources().getString(R.string.create_an_account_desc);
			bundle.putCharSequence("introMessage", message);
			bundle.putBoolean("allowSkip", false);
			AccountCancelFinisher finisher = new AccountCancelFinisher(this);
			accountManager.addAccount("com.google", "com.android.calendar", null,
					bundle, activity, finisher, null);
		} else {
			syncController.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		}
		loadIfNeeded();
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		if (isVisible()) {
			headerController.saveState(outBundle);
		}
		super.onSaveInstanceState(outBundle);
	}
}
