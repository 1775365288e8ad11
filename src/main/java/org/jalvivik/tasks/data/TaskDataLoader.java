/*
 * Runs cursor loaders through a LoaderManager and folds each result into one shared accounts tree,
 * which it then hands to the host listener. Task lists load first. Loading tasks then starts the
 * pending-operations loader, whose result is applied to the same tree before the host is notified.
 * The task ids chosen when the tasks loader is created are reused by the pending-operations
 * loader, so that order matters.
 */
package org.jalvivik.tasks.data;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

public class TaskDataLoader implements LoaderManager.LoaderCallbacks {
	private LoaderManager loaderManager;
	private Activity activity;
	private ArrayList<TaskAccount> accounts = new ArrayList<TaskAccount>();
	public static final String TAG = TaskDataLoader.class.getName();

	private ArrayList<Long> taskIds;
	private TaskDataListener host;
	private long selectedId;

	public TaskDataLoader(Fragment fragment, TaskDataListener listener) {
		activity = fragment.getActivity();
		host = listener;
		loaderManager = fragment.getLoaderManager();
	}
	
	public TaskDataLoader(Activity activity, TaskDataListener listener) {
		this.activity = activity;
		host = listener;
		loaderManager = activity.getLoaderManager();
	}
	public Loader<Cursor> getLoader(int loaderId) {
		return loaderManager.getLoader(loaderId);
	}

	/** Cancels the running load of that loader, if any. */
	public void cancelLoader(int loaderId) {
		Loader<Cursor> loader = getLoader(loaderId);
		if (loader != null)
			loader.cancelLoad();
	}
	
	/**
	 * Destroys every loader this class creates and drops all its references, so any later call on
	 * this object throws NullPointerException.
	 */
	public void release() {
		loaderManager.destroyLoader(LOADER_TASKLIST_LOADED);
		loaderManager.destroyLoader(LOADER_TASKS_ACCOUNTS_LOADED);
		loaderManager.destroyLoader(LOADER_TASKS_PENDING_OPERATION);
		loaderManager.destroyLoader(LOADER_SELECTED_TASK);
		
		loaderManager.destroyLoader(LOADER_TASKS_COMPLETED);
		accounts = null;
		taskIds = null;
		host = null;
		activity = null;
		loaderManager = null;
		
	}
	
	
	/**
	 * Loader ids; each must differ from the others within the same LoaderManager, since results
	 * are dispatched by id.
	 */
	static final public int LOADER_TASKLIST_LOADED = 213213;
	static final public int LOADER_TASKS_ACCOUNTS_LOADED = 432231321;
	static final public int LOADER_SELECTED_TASK = 2434123;
	static final public int LOADER_TASKS_COMPLETED = 122321;
	static final private int LOADER_TASKS_PENDING_OPERATION = 43412321;
	
	public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
	
		switch (loader.getId()) {
		case LOADER_TASKLIST_LOADED:
			// The list is emptied before parsing, so the task lists are rebuilt from this cursor
			// alone.
			accounts.clear();
			accounts = TaskList.loadTaskLists(accounts, cursor);
			host.onTasksLoaded(accounts);
			break;
		case LOADER_TASKS_ACCOUNTS_LOADED:
			accounts  = Task.loadTasks(accounts, cursor);
			// Pending operations load only after the tasks arrive, and the host hears of the
			// accounts once those operations are applied.
			startLoader(LOADER_TASKS_PENDING_OPERATION);
			
			break;
		case LOADER_SELECTED_TASK:
			accounts  = Task.loadTasks(accounts, cursor);
			Task firstOne = TaskAccount.firstEntry(accounts);
			// The sort key is copied from column 18 only when the cursor has a row.
			if (cursor.moveToFirst()) {
				firstOne.sortKey = cursor.getLong(18);
			}
		    host.onAccountsLoaded(accounts);
			break;
		case LOADER_TASKS_COMPLETED:
			accounts  = Task.loadTasks(accounts, cursor);
			host.onAccountsLoaded(accounts);
			break;
		case LOADER_TASKS_PENDING_OPERATION:

			PendingOperation.applyPending(accounts, cursor);
			host.onAccountsLoaded(accounts);
			break;

		default:
			break;
		}
	}
	public void setAccounts(ArrayList<TaskAccount> accounts) {
		this.accounts = accounts;
	}
	public void startLoader(int loader) {
		// initLoader is used the first time; later calls restart the loader, so onCreateLoader
		// runs again and reads fresh ids from the host.
		if (loaderManager.getLoader(loader) == null) {
			loaderManager.initLoader(loader, null, this);
		} else {
			loaderManager.restartLoader(loader, null, this);
		}		
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOADER_TASKLIST_LOADED:
			loader = TaskList.createLoader(activity);
			break;
		case LOADER_TASKS_ACCOUNTS_LOADED:
			// Falls back to the ids of every task list in the current tree when the host supplies
			// none.
			taskIds = host.getTaskIds();
			if (taskIds == null) {
				taskIds = new ArrayList<Long>();
				for (TaskList list : TaskAccount.allTasks(accounts)) {
					taskIds.add(list.taskListId);
				}
			}
			loader = Task.createTasklistLoader(activity, taskIds);
			break;
		case LOADER_SELECTED_TASK:
			selectedId = host.getSelectedId();
			loader = Task.createTaskLoader(activity, selectedId); 
			break;
		case LOADER_TASKS_COMPLETED:
			loader = Task.createCompletedLoader(activity);
			break;

		case LOADER_TASKS_PENDING_OPERATION	:
			// Uses the ids set when the tasks loader was created; they are null if that loader has
			// not been created yet.
			loader = PendingOperation.createLoader(activity, taskIds);
			break;
		
		}
		// An unknown id yields null.
		return loader;
	}
	@Override
	public void onLoadFinished(Loader loader,
			Object result) {
		handleLoadResult(loader, (Cursor) result);
        
	}
	@Override
	public void onLoaderReset(Loader loader) {
	}
}
