/*
 * Holds one task list and its task tree. Lists are read from list rows and grouped under
 * TaskAccount by account name. Tasks are first queued with addPending and then linked under a
 * synthetic root by rebuildTree, which must run after all of the list's rows are queued. Lookups
 * and ordering then work on that tree.
 */
package org.jalvivik.tasks.data;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.jalvivik.tasks.sync.TaskListsContract;

public class TaskList implements Comparable {
    public static String activeSelection
            = "_sync_state != -2 AND _synced = 1";
    public static String sortOrder = "account, my_order, title";
    private static final String TAG = TaskList.class.getName();
    /**
     * The column order fixes the indices read by TaskList(Cursor) and loadTaskLists, where index 2
     * is account.
     */
    private static String[] projection = {
            "_id", "title", "account", "is_defalut", "my_order"
    };

    private static Uri contentUri = TaskListsContract.TASKLISTS_URI;
    private static String[] selectionArgs = null;
    private ArrayList<Task> tasks = new ArrayList<Task>();
    public TaskAccount group;
    public long taskListId;

    public String name;
    public Task rootTask;

    public int order;
    public boolean isDefault;

    public TaskList(Cursor cursor) {
        taskListId = cursor.getLong(0);
        name = cursor.getString(1);
        order = cursor.getInt(4);
        isDefault = (cursor.getInt(3) != 0);
        rootTask = Task.createRoot();
    }

    /**
     * Placeholder with id -1 and no root, so hasTasks is false and findTaskById cannot be used on
     * it.
     */
    public TaskList() {
        taskListId = -1;
        name = "";
    }

    public TaskList(TaskList that) {
        taskListId = that.taskListId;
        name = that.name;
    }

    public static Loader<Cursor> createLoader(Context activity) {
        return new CursorLoader(activity, contentUri, projection, activeSelection, selectionArgs, sortOrder);
    }

    public static TaskList withId(long id) {
        TaskList taskList = new TaskList();
        taskList.taskListId = id;
        return taskList;
    }

    public static TaskList findById(ArrayList<TaskList> taskLists, long taskId) {
        Iterator<TaskList> it = taskLists.iterator();
        while (it.hasNext()) {
            TaskList taskList = it.next();
            if (taskList.taskListId == taskId) {
                return taskList;
            }
        }

        return null;
    }

    /**
     * Creates a TaskList for each row and adds it to the account named in column 2, created if
     * missing, then sorts each account's lists by order.
     */
    public static ArrayList<TaskAccount> loadTaskLists(ArrayList<TaskAccount> accounts, Cursor cursor) {
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String accountName = cursor.getString(2);
                TaskList taskList = new TaskList(cursor);

                TaskAccount groupAccount = TaskAccount.getOrCreateByName(accounts, accountName);
                groupAccount.addTask(taskList);
                cursor.moveToNext();
            }
        }

        Iterator<TaskAccount> it = accounts.iterator();

        while (it.hasNext()) {
            TaskAccount group = it.next();
            group.sortByOrder();
        }

        return accounts;
    }

    private void attachRecursive(Task task) {
        task.tasklist = this;
        Iterator<Task> it = task.children.iterator();

        while (it.hasNext()) {
            Task child = it.next();
            this.attachRecursive(child);
        }
    }

    public int compareOrder(TaskList taskList) {
        return Integer.compare(order, taskList.order);
    }

    /**
     * Links pending tasks by parentId into a fresh tree, appending children in pending order.
     * previousTask caches the last parent, so consecutive siblings skip the linear findById
     * search; this relies on rows arriving grouped by parent, as Task.sortOrder provides.
     */
    public void rebuildTree() {
        rootTask = Task.createRoot();
        Task previousTask = rootTask;
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            if (task.getParentId() != previousTask.taskId) {
                previousTask = Task.findById(tasks, task.getParentId());
            }

            // A missing parent attaches the task to the root with a log entry. So does a top-level
            // row that comes after the cache has moved off the root, because findById holds no id
            // -1.
            if (previousTask == null) {
                previousTask = rootTask;
                Log.e(TAG, "a child has no parent: " + task.title);
            }

            previousTask.addChild(task);
        }

        // the root sits at depth -1 so its children start at depth 0
        rootTask.setDepth(-1);
        // The pending tasks are consumed, so a second rebuild without new addPending calls yields
        // an empty tree.
        tasks.clear();
    }

    /**
     * Only queues the task; findTaskById cannot reach it until rebuildTree runs.
     */
    public void addPending(Task task) {
        if (task.tasklist != null) {
            Log.e(TAG, "should not add a task before remove!");
        }
        task.tasklist = this;
        tasks.add(task);
    }

    public Task findTaskById(long taskId) {
        return rootTask.findDescendantById(taskId);
    }

    /**
     * Sets tasklist on the whole subtree and depths from 0; the task is not removed from any
     * previous parent.
     */
    public void prependTask(Task task) {
        task.parent = rootTask;
        rootTask.children.add(0, task);
        attachRecursive(task);
        task.setDepth(0);
    }

    public boolean hasTasks() {
        return rootTask != null && rootTask.children.size() != 0;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Object object) {
        return compareOrder((TaskList) object);
    }

    /**
     * Collects only the ids of completed tasks, and removes those tasks from the tree with their
     * children promoted.
     */
    public ArrayList<Long> collectTaskIds() {
        ArrayList<Long> list = new ArrayList<>();
        if (rootTask != null) {
            rootTask.collectCompletedIds(list);
        }
        return list;
    }
}
