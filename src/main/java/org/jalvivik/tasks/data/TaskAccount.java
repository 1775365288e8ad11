package org.jalvivik.tasks.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An account groups task lists by name. The static helpers treat an ArrayList of accounts as the
 * root of the tree.
 */
public class TaskAccount {
	private static final String TAG = TaskAccount.class.getName();
	
	
	public ArrayList<TaskList> tasks = new ArrayList<TaskList>();	
	public String name;
	
	public TaskAccount(String n) {
		name = n;
	}
	
	/** Traverse down the whole tree and find an account by name */
	public static TaskAccount findByName(ArrayList<TaskAccount> tree, String findFor) {
		for (TaskAccount account : tree) {
			// The first account with a matching name wins. Null is returned when none matches.
			if (account.name.equals(findFor)) {
				return account;
			}
		}
		return null;
	}
	
	/** Traverses down the whole tree and finds a task list based on its id */ 
	public static TaskList findTaskListById(ArrayList<TaskAccount> tree, long id) {
		for (TaskAccount account : tree) {
			TaskList tasks = TaskList.findById(account.tasks, id);
			if (tasks != null) {
				return tasks;
			}
		}
		return null;
	}
	
	/** Function which first checks the cached task list object for the given id
	 * as often the id will actually be the same and the tree traversing can be omitted. 
	 */
	public static TaskList findTaskListByIdCached(ArrayList<TaskAccount> tree, long id, TaskList cached) {
		// The cached list is only returned when its id matches. A null cache falls back to the
		// full search.
		if (cached == null || cached.taskListId != id) {
			return findTaskListById(tree, id);
		}
		return cached;
	}

	/** Whether at least one TaskList is enabled */
	public static boolean anyTaskEnabled(ArrayList<TaskAccount> tree) {
		for (TaskAccount account : tree) {
			for (TaskList taskList : account.tasks) {
				if (taskList.hasTasks()) return true;
			}
		}
		return false;
	}
	
	/** Returns a flat list of all task lists from the passed tree */
	public static ArrayList<TaskList> allTasks(ArrayList<TaskAccount> tree) {
		ArrayList<TaskList> result = new ArrayList<TaskList>();
		for(TaskAccount a : tree) {
			result.addAll(a.tasks);
		}
		return result;
	}
	
	
	/** Gets the account from the root node by name or creates it if it does not exist */
	public static TaskAccount getOrCreateByName(ArrayList<TaskAccount> accounts, String name) {
		TaskAccount account = findByName(accounts, name);
		if (account == null) {
			account = new TaskAccount(name);
			accounts.add(account);
		}
		return account;
	}

	/** Returns the first entry of the account list */
	public static Task firstEntry(ArrayList<TaskAccount> accounts) {
		for (TaskAccount account : accounts) {
			for (TaskList taskList : account.tasks) {
				// Empty task lists are skipped. The result is the first child of the first
				// non-empty list in account order, or null.
				if (taskList.rootTask.children.size() == 0) {
					continue;
				}
				return taskList.rootTask.children.get(0);
			}
		}
		return null;
	}
	/** Collects task ids from the root node downwards */
	public static ArrayList<Long> collectTaskIds(ArrayList<TaskAccount>accounts) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (TaskAccount account : accounts) {
			for (TaskList taskList : account.tasks) {
				taskList.rootTask.collectCompletedIds(ids);
			}
		}
		return ids;
	}
	
	/** Takes the last order of the entries in this account and returns
	 * an order incremented by one */
	public int nextOrder() {
		// Sorts the account's lists in place as a side effect. An account with no lists yields 1.
		Collections.sort(tasks);
		return tasks.size() == 0 ? 1 : tasks.get(tasks.size() - 1).order + 1;
	}

	/** Adds a task list to an account */
	public void addTask(TaskList taskList) {
		// Only logs. The list is still re-pointed to this account and is not removed from its
		// earlier account.
		if (taskList.group != null) {
			Log.e(TAG, "Should not add a task list to account which has one!");
		}
		taskList.group = this;
		tasks.add(taskList);
	}

	/** Sorts all entries by order */
	void sortByOrder() {
		Collections.sort(tasks, new TaskOrderComparator(this) );
	}

	/** Removes a task list from this account */
	public void removeTask(TaskList taskList) {
		for (int i = 0; i < tasks.size(); i++) {
			// Matches by identity. A list not present leaves the account unchanged.
			if(tasks.get(i) == taskList) {
				tasks.remove(taskList);
				break;
			}
		}
	}
	
	/** Spreads the orders of all task lists evenly over 70% of the int range */
	public void spreadOrder() {
	  int spaceConsumed;
	  int howManySpacesNeeded = tasks.size() + 1;
	  // Orders are spaced evenly with room between neighbours, following the current list order.
	  // With 3 lists the range 4294967295 times 0.7 gives 3006477106, divided by 4 that is
	  // 751619276. The orders become -1395864372, -644245096 and 107374180, all within int.
	  spaceConsumed = (int) ((long) (((long)Integer.MAX_VALUE- (long)Integer.MIN_VALUE) * .7) / howManySpacesNeeded);
	  int free = Integer.MIN_VALUE + spaceConsumed;
	  for (TaskList list : tasks) {
	    list.order = free;
	    free = free + spaceConsumed;
	  }
	}

	/** Sorts all task lists by their natural order */
	public void sortTasks() {
		Collections.sort(tasks);
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	
}
