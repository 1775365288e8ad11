/*
 * Models one task as a node in an in-memory tree built from content-provider rows, and provides
 * the loaders and queries that fetch those rows. Each Task reads the fixed column order of
 * projection and stores Long.MAX_VALUE for a missing due, reminder or completion time. Tasks link
 * through parent and children under a synthetic root whose id is -1, and setDepth keeps depth
 * consistent when a node moves. The tree edits addChild, moveAfter, removeFromParent and
 * collectCompletedIds update both the parent pointer and the parent's child list. collectScheduled
 * either completes a subtree or reopens a chain of ancestors, and returns the tasks it changed.
 */
package org.jalvivik.tasks.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.jalvivik.tasks.sync.TasksContract;
import org.jalvivik.tasks.utils.ColorPalette;
import unnamed.RecurrenceException;
import unnamed.RecurrenceExpander;
import unnamed.RecurrenceSpec;

@SuppressWarnings("serial")
public class Task implements Serializable, Comparable {
    /**
     * The column order here fixes the cursor indices read by Task(Cursor) and loadTasks; for
     * example, index 9 is tasklist_id. Reordering this array breaks those reads.
     */
    public static final String[] projection = {
            "_id", "title", "notes", "completed_time", "due", "reminder", "reminder_state",
            "parent_id", "position", "tasklist_id", "_updated_time", "rrule", "priority",
            "reminder_ongoing", "reminder_icon"
    };
    /**
     * Matches rows that are neither flagged deleted nor hidden; createTasklistLoader ANDs a
     * list-id filter onto it.
     */
    public static String activeSelection = "_deleted != 1 AND hidden = 0 ";
    /**
     * Groups rows by list and then by parent, which lets TaskList.rebuildTree find consecutive
     * siblings with its cached parent.
     */
    public static String sortOrder
            = "tasklist_id, parent_id, position";
    private static final String TAG = Task.class.getName();
    private static final Uri contentUri = TasksContract.TASKS_URI;
    /**
     * Search windows for nextRecurrence, widening from 1 day to 40, 400, 800 and 1600 days; the
     * first entry also sets the one-day minimum step past the old due.
     */
    private static final long[] reminderIntervals = {
            TimeUnit.HOURS.toMillis(24),
            TimeUnit.HOURS.toMillis(24) * 40,
            TimeUnit.HOURS.toMillis(24) * 400,
            TimeUnit.HOURS.toMillis(24) * 800,
            TimeUnit.HOURS.toMillis(24) * 1600
    };
    /**
     * The tree links are transient, so a deserialized Task has no parent, list, children or
     * parentId, and its depth is 0.
     */
    public transient Task parent;
    public long taskId;
    public transient TaskList tasklist;
    public String title;
    public String notes;
    public long sortKey;
    public long due;
    public long completedTime;
    public String position;
    public long updatedTime;
    public transient ArrayList<Task> children;
    public String rrule;
    public int priority;
    public int reminderOngoing;
    public long reminder;
    public boolean reminderIcon;
    public int reminderState;
    public transient int depth;
    /**
     * Raw parent_id from the row, used by rebuildTree and TaskDeleteTask to link nodes; moving a
     * task in memory does not change it.
     */
    private transient long parentId;

    /**
     * Reads one row in projection's column order. A null title, notes or position becomes an empty
     * string, and a null due, reminder or completed_time becomes Long.MAX_VALUE, the absent value
     * that hasDue, hasReminder and isCompleted test for; rrule stays null.
     */
    public Task(Cursor cursor) {
        children = new ArrayList<Task>(0);
        taskId = cursor.getLong(0);

        if (!cursor.isNull(1)) {
            title = cursor.getString(1);
        } else {
            title = "";
        }

        if (!cursor.isNull(2)) {
            notes = cursor.getString(2);
        } else {
            notes = "";
        }

        parentId = cursor.getLong(7);
        if (!cursor.isNull(4)) {
            due = cursor.getLong(4);
        } else {
            due = Long.MAX_VALUE;
        }

        reminderState = cursor.getInt(6);

        if (!cursor.isNull(5)) {
            reminder = cursor.getLong(5);
        } else {
            reminder = Long.MAX_VALUE;
        }

        if (!cursor.isNull(3)) {
            completedTime = cursor.getLong(3);
        } else {
            completedTime = Long.MAX_VALUE;
        }

        if (!cursor.isNull(8)) {
            position = cursor.getString(8);
        } else {
            position = "";
        }

        updatedTime = cursor.getLong(10);

        if (!cursor.isNull(11)) {
            rrule = cursor.getString(11);
        }

        priority = cursor.getInt(12);

        reminderIcon = cursor.getInt(14) != 0;
        reminderOngoing = cursor.getInt(13);
    }

    /**
     * Copies the scalar fields and the parent and list references, but not children, position or
     * parentId; the copy gets its own empty child list and is not added to parent's children.
     */
    public Task(Task that) {
        children = new ArrayList<Task>(0);

        tasklist = that.tasklist;
        taskId = that.taskId;
        title = that.title;
        notes = that.notes;
        due = that.due;
        reminder = that.reminder;
        reminderState = that.reminderState;
        completedTime = that.completedTime;
        updatedTime = that.updatedTime;
        parent = that.parent;
        sortKey = that.sortKey;
        rrule = that.rrule;
        priority = that.priority;
        reminderIcon = that.reminderIcon;
        reminderOngoing = that.reminderOngoing;
    }

    /**
     * Blank task: its id -2 differs from the root's -1 so isRoot is false, and every time starts
     * absent at Long.MAX_VALUE.
     */
    public Task() {
        children = new ArrayList<Task>(0);

        taskId = -2;
        title = "";
        notes = "";
        position = "";
        depth = -2;
        completedTime = Long.MAX_VALUE;
        due = Long.MAX_VALUE;
        reminder = Long.MAX_VALUE;
        reminderState = 0;
    }

    /**
     * Loads the single row with the given _id, using TasksContract.PROJECTION rather than this
     * class's projection.
     */
    public static Loader<Cursor> createTaskLoader(Activity activity, long taskId) {
        String selection = "_id = ? ";
        String[] args = {Long.toString(taskId)};
        return new CursorLoader(activity, contentUri, TasksContract.PROJECTION, selection, args, null);
    }

    public static Loader<Cursor> createCompletedLoader(Context activity) {
        String selection = "_deleted = 0 AND hidden = 1 ";
        // The LIMIT rides on the sort-order string and caps the hidden, non-deleted rows at 301,
        // newest completion first.
        return new CursorLoader(activity, contentUri, projection, selection, null,
                "completed_time DESC" + " LIMIT 301");
    }

    /**
     * Restricts active rows to the given list ids with the clause ColorPalette.buildInSelection
     * builds on tasklist_id, in sortOrder, so loadTasks sees the rows grouped per list.
     */
    public static Loader<Cursor> createTasklistLoader(Context activity, ArrayList<Long> listIds) {
        String selection = activeSelection + " AND " + ColorPalette.buildInSelection(listIds, "tasklist_id");
        return new CursorLoader(activity, contentUri, projection, selection, null, sortOrder);
    }

    /**
     * Expands rrule from beginDate, trying the windows in reminderIntervals in turn, and returns
     * the first date of the first window that yields any. An expansion error moves on to the next
     * window, and if every window fails or is empty the old due comes back unchanged. Example: a
     * due on day D with currentDay D - 3 gives beginDate = start of D + 24h, so the search starts
     * at day D + 1.
     */
    public static long nextRecurrence(String rrule, int currentDay, long due) {
        RecurrenceExpander rEvent = new RecurrenceExpander();

        long returnDate = due;
        Time from = new Time("UTC");
        // Day boundaries are taken in UTC with offset 0, so the series is anchored at UTC midnight
        // of the due's day and the due's time of day is dropped.
        from.setJulianDay(Time.getJulianDay(due, 0));

        Time currentEvent = new Time("UTC");
        currentEvent.setJulianDay(currentDay);

        // The next due is never the due's own day: a task due today or later moves past it.
        long beginDate = Math.max(currentEvent.toMillis(false), from.toMillis(false) + reminderIntervals[0]);

        RecurrenceSpec r = new RecurrenceSpec(rrule, null, null, null);

        for (int interval = 0; interval < reminderIntervals.length; ++interval) {
            try {
                long dates[] = rEvent.expand(from, r, beginDate, beginDate + reminderIntervals[interval]);
                if (dates.length > 0) {
                    returnDate = dates[0];
                    return returnDate;
                }
            } catch (RecurrenceException e) {
                continue;
            } catch (TimeFormatException e) {
                // continue to next interval
            }
        }

        return returnDate;
    }

    /**
     * Compares field by field instead of using equals; lhs and both tasklists must be non-null.
     * Reminders match when neither side has one (unset or skipped) or both hold the same value,
     * and rrule matches when both are null or equal. Id, position and parent are not compared.
     */
    public static boolean isEquivalent(Task lhs, Task rhs) {
        return rhs != null
                && lhs.title.equals(rhs.title)
                && lhs.notes.equals(rhs.notes)
                && lhs.due == rhs.due
                && (!lhs.hasReminder() && !rhs.hasReminder()
                || rhs.hasReminder()
                && lhs.hasReminder() && rhs.reminder == lhs.reminder
        )
                && lhs.tasklist.taskListId == rhs.tasklist.taskListId
                && lhs.completedTime == rhs.completedTime
                && (lhs.rrule == null && rhs.rrule == null
                || lhs.rrule != null && rhs.rrule != null && lhs.rrule.equals(rhs.rrule)
        )
                && lhs.priority == rhs.priority
                && lhs.reminderIcon == rhs.reminderIcon
                && lhs.reminderOngoing == rhs.reminderOngoing;
    }

    /**
     * Returns a Task with no parent or children, or null when the provider gives no cursor or no
     * row; the cursor is closed on both paths.
     */
    public static Task loadById(ContentResolver resolver, long taskId) {
        Task task = null;
        String selection = "_id = ? ";
        String[] args = {Long.toString(taskId)};
        Cursor cursor = resolver.query(TasksContract.TASKS_URI, projection, selection, args, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return task;
            }
            cursor.moveToFirst();
            task = new Task(cursor);
            cursor.close();
        }

        return task;
    }

    /**
     * Appends one Task per row whose parent_id is this task's id, in the provider's default order
     * because no sort is given; calling it twice adds the children twice.
     */
    public static void loadChildren(ContentResolver resolver, Task task) {
        String selection = "parent_id = ? ";
        String[] args = {Long.toString(task.taskId)};
        Cursor cursor = resolver.query(contentUri, projection, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    task.addChild(new Task(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Linear search over a flat list, returning the first match or null.
     */
    public static Task findById(ArrayList<Task> tasks, long id) {
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            if (task.taskId == id) {
                return task;
            }


        }
        return null;
    }

    public static Task create() {
        return new Task();
    }

    /**
     * Runs in two passes. First, each row becomes a pending Task on its list, and rows whose list
     * is not found are logged and dropped. Then every list turns its pending tasks into a tree,
     * and this rebuild runs even when the cursor is empty. The list matched last is handed back to
     * findTaskListByIdCached on each row.
     */
    public static ArrayList<TaskAccount> loadTasks(ArrayList<TaskAccount> accounts, Cursor cursor) {
        if (cursor.moveToFirst()) {

            TaskList previousTaskList = new TaskList();
            while (!cursor.isAfterLast()) {
                long taskListId = cursor.getLong(9);
                previousTaskList = TaskAccount.findTaskListByIdCached(accounts, taskListId, previousTaskList);

                if (previousTaskList == null) {
                    Log.e(TAG, "a task has no tasklist!! " + cursor.getString(1));
                } else {
                    previousTaskList.addPending(new Task(cursor));
                }
                cursor.moveToNext();
            }
        }

        // rebuild all trees
        Iterator<TaskAccount> it = accounts.iterator();
        while (it.hasNext()) {
            TaskAccount account = it.next();
            Iterator<TaskList> taskListIt = account.tasks.iterator();
            while (taskListIt.hasNext()) {
                TaskList taskList = taskListIt.next();
                taskList.rebuildTree();
            }
        }
        return accounts;
    }

    /**
     * Synthetic root with id -1, the value isRoot and collectTasks test for; it stands for no row.
     */
    public static Task createRoot() {
        Task rootTask = new Task();
        rootTask.taskId = -1;
        return rootTask;
    }

    /**
     * Returns true only when startId names this task's parent and endId names the sibling directly
     * before this one; with siblings [a, b, this], b gives 1 - 2 = -1. Needs tasklist and parent
     * to be non-null.
     */
    public boolean isBetween(long startId, long endId) {
        TaskList taskList = tasklist;
        Task startTask = taskList.findTaskById(startId);
        Task endTask = taskList.findTaskById(endId);
        if (startTask != parent) {
            return false;
        }
        if (parent.children.indexOf(endTask) - parent.children.indexOf(this) == -1) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new task with id -2 and no parent, carrying over notes, times, reminder, list,
     * priority and rrule from other; title starts empty and reminderState is reset to 0.
     */
    public static Task copyOf(Task other) {
        Task task = create();
        task.title = new String();
        task.notes = new String(other.notes);

        task.completedTime = other.completedTime;
        task.due = other.due;
        task.reminder = other.reminder;
        task.reminderState = 0;
        task.tasklist = other.tasklist;
        task.priority = other.priority;
        task.reminderIcon = other.reminderIcon;
        task.reminderOngoing = other.reminderOngoing;

        if (other.rrule != null) {
            task.rrule = new String(other.rrule);
        }

        return task;
    }

    /**
     * Splices tasks into children at pos and reparents each one; pos must lie within
     * 0..children.size().
     */
    private void insertChildren(int pos, ArrayList<Task> tasks) {
        children.addAll(pos, tasks);
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            it.next().parent = this;
        }
    }

    /**
     * Places task just after the sibling after, or first when after is null; if after is not a
     * child, indexOf gives -1 and the task also goes first.
     */
    private void insertAfter(Task task, Task after) {
        task.parent = this;

        if (after == null) {
            children.add(0, task);
            return;
        }

        children.add(children.indexOf(after) + 1, task);
    }

    /**
     * Reopens this task, then climbs while each ancestor is completed, stamping updatedTime and
     * collecting every task it changes. The climb stops at the first uncompleted task or below the
     * root, and needs a non-null parent.
     */
    private void collectAndUncomplete(long time, ArrayList<Task> tasks) {
        if (isCompleted()) {
            updatedTime = time;
            completedTime = Long.MAX_VALUE;
            tasks.add(this);
            if (!parent.isRoot()) {
                parent.collectAndUncomplete(time, tasks);
            }
        }
    }

    private void collectAll(ArrayList<Task> tasks) {
        tasks.add(this);
        Iterator<Task> it = children.iterator();

        while (it.hasNext()) {
            it.next().collectAll(tasks);
        }
    }

    /**
     * Completes this task and its subtree at time, advancing the due of recurring tasks through
     * nextRecurrence. A completed node returns at once, so its descendants are left as they are.
     */
    private void scheduleSubtree(long time, ArrayList<Task> tasks, int julianDay) {
        if (isCompleted()) {
            return;
        }

        if (rrule != null) {
            due = nextRecurrence(rrule, julianDay, due);
        }

        completedTime = time;
        updatedTime = time;
        tasks.add(this);

        Iterator<Task> it = children.iterator();

        while (it.hasNext()) {
            Task task = it.next();
            task.scheduleSubtree(time, tasks, julianDay);
        }
    }

    /**
     * Unlinks task in both directions; the caller takes care of depth and of any children it
     * carries.
     */
    private void removeChild(Task task) {
        children.remove(task);
        task.parent = null;
    }

    public boolean isRoot() {
        return taskId == -1;
    }

    /**
     * Pre-order walk that visits siblings from last to first.
     */
    private void collectRightToLeft(ArrayList<Task> list) {
        list.add(this);

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).collectRightToLeft(list);
        }
    }

    public boolean isCompleted() {
        return completedTime != Long.MAX_VALUE;
    }

    public boolean hasDue() {
        return due != Long.MAX_VALUE;
    }

    public boolean isEmpty() {
        return title.isEmpty() && notes.isEmpty() && !hasDue() && !isCompleted();
    }

    private void collectRightToLeftDeep(ArrayList<Task> list) {
        list.add(this);

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).collectRightToLeftDeep(list);
        }
    }

    private void collectDescendants(ArrayList<Task> tasks) {
        tasks.add(this);

        Iterator<Task> it = children.iterator();

        while (it.hasNext()) {
            (it.next()).collectDescendants(tasks);
        }

    }

    public long getParentId() {
        return parentId;
    }

    /**
     * Precedence is (set and state 0) or state 5, so state 5 counts as active even when no
     * reminder time is set.
     */
    public boolean isReminderActive() {
        return reminder != Long.MAX_VALUE && reminderState == 0 || reminderState == 5;
    }

    /**
     * State 4 is the value markSkipped writes, so a skipped reminder counts as absent here and in
     * isEquivalent.
     */
    public boolean hasReminder() {
        return reminder != Long.MAX_VALUE && reminderState != 4;
    }

    public boolean isSkipped() {
        return reminderState == 4;
    }

    private int maxPriorityInTree(int maxPriority) {
        int priority = Math.max(maxPriority, this.priority);

        for (Task task : children) {
            priority = task.maxPriorityInTree(priority);
        }

        return priority;
    }

    /**
     * Returns the smallest due in the subtree, or Long.MAX_VALUE when no task in it has a due.
     */
    private long minDueInTree(long currentMinDue) {
        long min = Math.min(currentMinDue, due);

        for (Task task : children) {
            min = task.minDueInTree(min);
        }

        return min;
    }

    /**
     * Returns the smallest due - priority in the subtree, so a higher priority moves the value
     * earlier by that many milliseconds. Tasks without a due give Long.MAX_VALUE - priority and
     * decide the result only when nothing in the subtree has a due.
     */
    private long latestStartInTree(long currentLatestStart) {
        long latestStart = Math.min(currentLatestStart, due - priority);
        for (Task task : children) {
            latestStart = task.latestStartInTree(latestStart);
        }

        return latestStart;
    }

    public int getMaxPriority() {
        return maxPriorityInTree(priority);
    }

    public long getMinDue() {
        return minDueInTree(due);
    }

    public long getLatestStart() {
        return latestStartInTree(due - priority);
    }

    /**
     * Returns a pre-order list that starts with this node, so calling it on a root includes the
     * root.
     */
    public ArrayList<Task> flattenTree() {
        ArrayList<Task> tasks = new ArrayList<Task>();
        collectDescendants(tasks);
        return tasks;
    }

    public ArrayList<Task> flattenTreeReversed() {
        ArrayList<Task> list = new ArrayList<>();
        collectRightToLeftDeep(list);
        return list;
    }

    /**
     * Depth-first pre-order search returning this node, the first matching descendant, or null;
     * the loop keeps trying children until one subtree yields a match.
     */
    public Task findDescendantById(long id) {
        if (taskId != id) {
            Iterator<Task> it = children.iterator();
            Task task;

            do {
                if (!it.hasNext()) {
                    return null;
                }

                task = it.next().findDescendantById(id);
            } while (task == null);

            return task;
        }

        return this;
    }

    public void markSkipped() {
        reminderState = 4;
    }

    public boolean isHighPriority() {
        return priority >= 3;
    }

    /**
     * Each descendant ends one level deeper than its parent; roots are set to -1 so top-level
     * tasks get 0.
     */
    void setDepth(int depth) {
        this.depth = depth;

        Iterator<Task> it = children.iterator();

        while (it.hasNext()) {
            Task task = it.next();
            task.setDepth(depth + 1);
        }
    }

    /**
     * Adds whole days until the stored value is non-negative, undoing the day shift that
     * setReminder applies.
     */
    public long getReminderNormalized() {
        long normalized = reminder;
        while (normalized < 0) {
            normalized += TimeUnit.HOURS.toMillis(24);
        }
        return normalized;
    }

    /**
     * Counts the days added. Example: -52,200,000 ms needs one day to become 34,200,000, so the
     * offset is 1.
     */
    public int getReminderDayOffset() {
        long normalized = reminder;
        while (normalized < 0) {
            normalized += TimeUnit.HOURS.toMillis(24);
        }

        long diff = normalized - reminder;
        return (int) (diff / TimeUnit.HOURS.toMillis(24));
    }

    /**
     * Stores milliseconds from midnight minus offset days and re-arms the state to 0; (9, 30, 1)
     * gives ((9 - 24) * 3600 + 1800) * 1000 = -52,200,000. The arithmetic is int, so the result is
     * exact only while hour - offset * 24 stays within about ±596 hours.
     */
    public void setReminder(int hour, int minute, int offset) {
        this.reminderState = 0;
        reminder = ((hour - offset * 24) * 3600 + minute * 60) * 1000;
    }

    /**
     * Pre-order collection that leaves this node out when it is the root (id -1).
     */
    public void collectTasks(ArrayList<Task> list) {
        if (this.taskId != -1) {
            list.add(this);
        }

        for (Task child : children) {
            child.collectAll(list);
        }
    }

    /**
     * Same as collectTasks, but with siblings at every level in reverse order.
     */
    public void collectTasksReversed(ArrayList<Task> list) {
        if (this.taskId != -1) {
            list.add(this);
        }

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).collectRightToLeft(list);
        }
    }

    /**
     * With reschedule set, completes and advances the subtree; otherwise reopens this task and its
     * completed ancestors. Both paths stamp the same current time and return the changed tasks.
     */
    public ArrayList<Task> collectScheduled(boolean reschedule, int julianDay) {
        ArrayList<Task> list = new ArrayList<Task>();
        long time = System.currentTimeMillis();

        if (reschedule) {
            scheduleSubtree(time, list, julianDay);
        } else {
            collectAndUncomplete(time, list);
        }

        return list;
    }

    /**
     * Moves the task to the front of the new list's root; only this node's tasklist is set, and it
     * must already have a parent for moveAfter to detach it from.
     */
    public void setTasklist(TaskList taskList) {
        this.tasklist = taskList;
        moveAfter(taskList.rootTask, null);
    }

    /**
     * Detaches the task from its current parent, which must be non-null. When after is non-null,
     * inserts it under after following the sibling task (first when task is null) and re-derives
     * depths from after's depth. With after null, the task is left detached.
     */
    public void moveAfter(Task after, Task task) {
        Task parent = this.parent;
        this.parent = null;
        parent.removeChild(this);

        if (after != null) {
            after.insertAfter(this, task);
            setDepth(after.depth + 1);
        }
    }

    /**
     * Collects completed ids in pre-order and removes each completed task, promoting its children
     * into its place. When a child removes itself, i steps back so the element now at that index
     * is not skipped: with [A{X}, B] and only A completed, the list becomes [X, B] and X is
     * visited next. Returns whether this task was completed.
     */
    public boolean collectCompletedIds(ArrayList<Long> list) {
        boolean isCompleted = isCompleted();

        if (isCompleted) {
            list.add(taskId);
        }

        for (int i = 0; i < children.size(); ++i) {
            Task child = children.get(i);

            if (child.collectCompletedIds(list)) {
                --i;
            }
        }

        if (isCompleted) {
            removeFromParent();
        }

        return isCompleted;
    }

    /**
     * Appends and reparents the task even when it already has a parent; that case is only logged,
     * and the old parent's child list still holds the task.
     */
    public void addChild(Task task) {
        if (task.parent != null) {
            Log.e(TAG, "should not add a task before remove!");
        }
        children.add(task);
        task.parent = this;
    }

    public int compareByTitle(Task task) {
        return title.compareTo(task.title);
    }

    /**
     * Orders by title with case-sensitive String.compareTo; a non-Task argument throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object object) {
        Task task = (Task) object;
        return compareByTitle(task);
    }

    /**
     * Puts this task's children at its own index, each subtree one level shallower, then detaches
     * this task; parent must be non-null.
     */
    public void removeFromParent() {
        if (children.size() != 0) {
            setDepth(depth - 1);

            int index = parent.children.indexOf(this);
            parent.insertChildren(index, children);
        }

        parent.removeChild(this);
    }
}
