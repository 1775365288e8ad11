/*
 * Builds the editor layout with created and completed timestamps and, when the layout contains an
 * over_scroll view, an embedded mini-month calendar for the due date. The layout must be built
 * with initNormalViews, and setTask must have run, before bindTask reaches setupTaskList, which
 * reads oldTask. The original task and its list id are saved and restored under separate bundle
 * keys. setupTaskList then resolves a list object for the original as well as the copy. Whether a
 * save happens at all is decided in saveTask by comparing the two.
 */
package org.jalvivik.tasks;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.common.view.OverrideScrollView;
import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.utils.MiniMonthDialog;

/**
 * Edits a copy of the task and keeps the task as passed in oldTask. saveTask compares the two, and
 * updateTask receives both.
 */
public class MiniMonthTaskEditor extends TaskEditor {
    /**
     * Created only when the layout has an over_scroll view; otherwise it stays null.
     */
    MiniMonthDialog miniMonth;
    OverrideScrollView overScrollView;
    private Task oldTask;
    /**
     * Filled only from a restored bundle; setupTaskList uses it to look up oldTask's list in the
     * freshly loaded lists.
     */
    private long oldTaskListId;
    private TextView createdView;
    private String createdText;
    private TextView completedView;
    private String completedText;
    /**
     * Set in initNormalViews from the layout; it gates every use of miniMonth and overScrollView.
     */
    private boolean hasOverScroll;
    /**
     * When true, saveTask refuses to save a task that has become empty and closes the editor
     * instead.
     */
    private boolean editing = false;

    public MiniMonthTaskEditor(TasksEditActivity activity,
                               LayoutInflater inflater) {
        // The activity serves both as the source of task lists and as the host activity.
        super(activity, activity);

    }

    private void showDueInMiniMonth() {
        // Without the embedded calendar there is nothing to select, and a task without a due date
        // leaves the calendar where it was created.
        if (hasOverScroll && task.hasDue()) {
            miniMonth.setSelectedDate(task.due, true, true, true);
        }
    }

    private void updateTimestampText() {

        // A zero sortKey leaves createdView with whatever text it already has.
        if (task.sortKey != 0) {
            createdView
                    .setText(createdText
                            + CalendarPreferences.formatDateRange(activity,
                            task.sortKey, task.sortKey,
                            DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_YEAR
                                    | DateUtils.FORMAT_SHOW_TIME));
        }
        if (!task.isCompleted()) {
            this.completedView.setVisibility(View.GONE);
        } else {
            completedView.setText(completedText
                    + CalendarPreferences.formatDateRange(activity,
                    task.completedTime, task.completedTime,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_TIME));
        }

    }

    @Override
    protected void resetViews() {
        super.resetViews();
        // The embedded variant disables the due delete button once the due row is reset; onDateSet
        // enables it again.
        if (hasOverScroll) {
            views.dueDelete.setEnabled(false);
        }
    }

    @Override
    public void saveState(Bundle b) {
        super.saveState(b);
        // The list id is stored separately and resolved again in setupTaskList, against the lists
        // loaded at that point.
        b.putSerializable("editor_old_task_data", oldTask);
        b.putLong("editor_old_task_list_id", oldTask.tasklist.taskListId);
    }

    public void initNormalViews(LayoutInflater inflater) {
        super.initViews(inflater, R.layout.ay_task_eidt_normal);
        createdView = (TextView) this.rootView.findViewById(R.id.createdView);
        completedView = (TextView) this.rootView
                .findViewById(R.id.completedView);
        createdText = activity.getString(R.string.ay_task_created_at);
        completedText = activity.getString(R.string.ay_task_completed_at);
        int accentColor = CalendarPreferences.getAccentColor(activity);
        rootView.findViewById(R.id.above_drawer).setBackgroundColor(
                accentColor);
        // Whether the layout contains over_scroll decides between the embedded-calendar variant
        // and the plain one.
        hasOverScroll = (rootView.findViewById(R.id.over_scroll) != null);
        if (hasOverScroll) {
            // The calendar opens on the task's due date, or on the current time when there is no
            // task or no due date.
            miniMonth = new MiniMonthDialog(
                    task != null && task.hasDue() ? task.due : System
                            .currentTimeMillis(), true, false);
            miniMonth.setOnDateSetListener(this);
            miniMonth.enableShadow(true);

            FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.mini_month, miniMonth);
            fragmentTransaction.commit();
            overScrollView = (OverrideScrollView) rootView
                    .findViewById(R.id.over_scroll);

            // The fragment commit takes effect asynchronously, so its view is fetched later in
            // OverrideViewRunnable rather than here.
            overScrollView.postDelayed(new OverrideViewRunnable(this), 500);
        }

    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public void setTask(Task task) {
        this.oldTask = task;
        super.setTask(new Task(oldTask));
    }

    @Override
    public void restoreState(Bundle b) {
        super.restoreState(b);
        // Only when the base class actually restored a task are the old copy and its list id taken
        // from the bundle; otherwise oldTask stays as set by setTask.
        if (this.isTaskLoaded()) {
            oldTask = (Task) b.getSerializable("editor_old_task_data");
            oldTaskListId = b.getLong("editor_old_task_list_id");
        }
    }

    @Override
    protected void setupTaskList() {
        // The timestamps and calendar read the task before the base class reassigns task.tasklist.
        updateTimestampText();
        showDueInMiniMonth();
        super.setupTaskList();
        // A restored original gets its list by saved id; a fresh one takes the copy's resolved
        // list object, so both point to the same instance.
        if (isTaskLoaded()) {
            oldTask.tasklist = TaskList.findById(this.taskLists,
                    oldTaskListId);
        } else {
            oldTask.tasklist = task.tasklist;
        }

    }

    @Override
    boolean saveTask() {
        boolean result = false;
        if (task != null) {
            // Edits still sitting in the views are copied into the task before it is compared with
            // oldTask.
            readFields();
            // Saves only if something changed and the task is not an empty one while editing.
            // Otherwise the editor closes. Returns true only when updateTask was called.
            if (!Task.isEquivalent(task, oldTask) && !(editing && task.isEmpty())) {
                callback.updateTask(task, oldTask);
                result = true;
            } else {
                callback.onCloseRequested();
            }
        }
        return result;
    }

    @Override
    public void onDateSet(DatePicker view, int year,
                          int month, int day) {
        // The base class sets the due date and may apply the default reminder; this only
        // re-enables due deletion in the embedded layout.
        super.onDateSet(view, year, month, day);

        if (hasOverScroll) {
            views.dueDelete.setEnabled(true);
        }
    }
}
