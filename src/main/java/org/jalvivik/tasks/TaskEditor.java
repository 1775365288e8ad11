/*
 * Binds one Task to an inflated editor layout and writes user edits back into it. Subclasses call
 * initViews to build the views, setTask and optionally restoreState to supply the task, then
 * bindTask to fill the views. bindTask ends in setupTaskList, which resolves which list the task
 * belongs to. Clicks, seek bar moves, checkbox changes and dialog results all come back to this
 * object as listener callbacks and update the task directly. The title, notes, repeat rule and
 * simple priority are copied over only when readFields runs. The subclass decides in saveTask
 * whether the result is passed on to the TaskEditListener.
 */
package org.jalvivik.tasks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.common.view.ConfirmDialog;
import org.jalvivik.common.view.PageEventSource;
import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.utils.MiniMonthDialog;

public abstract class TaskEditor implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, com.android.deskclock.ReminderTimeListener,
        PageEventSource {

    /**
     * These static fields are shared by all editors. They are captured from the first layout's
     * initial text and colours the first time resetViews or resetReminderView runs.
     */
    private static ColorStateList textColors;
    private static ColorStateList hintColors;
    private static String defaultDueText;
    private static String defaultReminderText;
    /**
     * Indexed directly by the priority seek bar's progress, so progress must stay within 0 to 3.
     */
    private static final int[] scrubberDrawables = new int[]{
            R.drawable.view_scrubber_progress_horizontal,
            R.drawable.view_scrubber_progress_horizontal_low,
            R.drawable.view_scrubber_progress_horizontal_mid,
            R.drawable.view_scrubber_progress_horizontal_high};
    protected ViewGroup rootView;
    protected TaskEditListener callback;
    protected ArrayList<TaskList> taskLists;
    protected Task task;
    protected TaskListSource taskListSource;
    protected Activity activity;
    /**
     * Set once a saved task is taken from a bundle; restoreState ignores all later bundles after
     * that.
     */
    protected boolean restored;
    protected TaskEditorViews views;
    /**
     * Set when the user deletes the reminder, so that picking a new due date does not bring back
     * the default reminder.
     */
    protected boolean reminderCleared;
    protected boolean drawerOpen;
    /**
     * Created with the editor so that TaskEditorViews can attach it to the custom reminder view
     * while it builds the views.
     */
    View.OnClickListener customReminderListener = new CustomReminderClickListener(
            this);
    boolean complexPriority;
    /**
     * Only meaningful when the task was restored; setupTaskList uses it to find the list again.
     */
    private long taskListId;
    /**
     * A single UTC Time serves the date picker, the reminder dialog and the repeat control's start
     * day. Each use first sets the fields it needs.
     */
    private Time time;
    private View cancelButton;
    private View saveButton;
    private View deleteButton;
    private View drawerButton;
    private com.android.calendar.event.RepeatControl dateController;

    public TaskEditor(TaskListSource taskListSource, Activity activity) {
        this.taskListSource = taskListSource;
        this.activity = activity;
        time = new Time("UTC");
    }

    /**
     * When offset is nonzero, the plural "days before" text is formatted with it and placed ahead
     * of the time. An offset of 2 gives the quantity string for 2 followed by the formatted time.
     * Showing a reminder also makes the custom reminder button usable.
     */
    private void showReminderText(TextView reminderView, int offset, long reminder) {
        // Reminder times are kept in UTC
        int flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_TIME;
        flags |= DateFormat.is24HourFormat(activity) ? DateUtils.FORMAT_24HOUR : 0;
        String reminderText = DateUtils.formatDateTime(activity, reminder, flags);
        if (offset != 0) {
            String s = activity.getResources().getQuantityString(
                    R.plurals.n_days_before, offset);
            reminderText = String.format(s, offset) + reminderText;

        }
        reminderView.setText(reminderText);
        reminderView.setTextColor(textColors);
        views.customReminder.setClickable(true);
        views.customReminder.setEnabled(true);
    }

    /**
     * Showing a due date enables the reminder row, because a reminder needs a due date.
     */
    private void showDateRange(TextView dateSpinner, long dateTime) {
        views.reminder.setEnabled(true);
        views.reminder.setClickable(true);
        dateSpinner.setText(DateUtils.formatDateRange(activity, dateTime,
                dateTime, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
        dateSpinner.setTextColor(textColors);
    }

    /**
     * The dialog starts at the task's normalized reminder time, or else at the default reminder
     * preference.
     */
    private void showReminderDialog() {
        long defaultReminder = 21600000L;
        if (task.hasReminder()) {
            time.set(task.getReminderNormalized());
        } else {
            long prefReminder = CalendarPreferences.getLongPreference(
                    activity, "preferences_default_task_reminder",
                    21600000L);
            // A stored Long.MIN_VALUE keeps the built-in default.
            if (prefReminder != Long.MIN_VALUE) {
                defaultReminder = prefReminder;
            }
            time.set(defaultReminder);
        }
        // The chosen values come back through onReminderTimeSet(hour, minute, reminderDays).
        com.android.deskclock.ReminderTimeDialog timepickerDialog = new com.android.deskclock.ReminderTimeDialog(
                activity, this, time.hour, time.minute,
                false, true,
                task.getReminderDayOffset());

        timepickerDialog.show();

    }

    private void updateReminderText() {
        showReminderText(this.views.reminder, task.getReminderDayOffset(),
                task.getReminderNormalized());
    }

    private void updateDueText() {

        showDateRange(views.dueSpinner, task.due);
        views.reminder.setClickable(true);
        views.reminder.setEnabled(true);

    }

    /**
     * The views are reset first; the task's due and reminder are then overwritten together, so
     * neither one outlives the other.
     */
    private void clearDates() {
        resetViews();
        resetReminderView();
        task.due = Long.MAX_VALUE;
        task.reminder = Long.MAX_VALUE;
    }

    /**
     * Besides clearing the view, the flag and markSkipped both stop applyDefaultReminder from
     * filling the reminder in again.
     */
    private void clearReminder() {
        this.reminderCleared = true;
        resetReminderView();
        task.markSkipped();
    }

    private void resetReminderView() {
        // The first call captures the layout's placeholder text and hint colour. Later calls
        // restore that placeholder. The custom reminder button is disabled while no reminder is
        // shown.
        if (defaultReminderText == null) {
            defaultReminderText = views.reminder.getText().toString();
            hintColors = views.notesEdit.getHintTextColors();
        } else {
            views.reminder.setText(defaultReminderText);
        }
        views.reminder.setTextColor(hintColors);
        views.customReminder.setClickable(false);
        views.customReminder.setEnabled(false);

    }

    /**
     * Same first-call capture as resetViews' reminder counterpart, here for the due text and the
     * normal text colour. dateController must already exist, because its repeat rule is cleared
     * here as well.
     */
    protected void resetViews() {
        if (defaultDueText == null) {
            defaultDueText = views.dueSpinner.getText().toString();
            textColors = views.dueSpinner.getTextColors();
            hintColors = views.notesEdit.getHintTextColors();
        } else {
            views.dueSpinner.setText(defaultDueText);
        }
        views.reminder.setClickable(false);
        views.reminder.setEnabled(false);
        views.dueSpinner.setTextColor(hintColors);
        dateController.clear();

    }

    @Override
    public void onReminderTimeSet(int hour, int minute, int reminderDays) {

        time.hour = hour;
        time.minute = minute;
        // The task stores hour, minute and day offset; the text is then rebuilt from the task's
        // own normalized values, not from the dialog's values.
        task.setReminder(time.hour, time.minute, reminderDays);
        showReminderText(views.reminder, task.getReminderDayOffset(),
                task.getReminderNormalized());

    }

    @Override
    public void onEvent(long id) {
        callback.deleteTask(task);

    }

    public void saveState(Bundle b) {
        // Edits still in the views go into the task before it is serialized, so they survive
        // recreation. The list is stored by id.
        readFields();
        b.putSerializable("editor_task_data", task);
        b.putLong("editor_tasklist_id", task.tasklist.taskListId);

    }

    protected void initViews(LayoutInflater inflater, int resid) {
        // Order matters: applyPriorityMode needs views, and resetViews needs dateController.
        // resetViews also captures the default due text before bindTask can overwrite it.
        this.rootView = (ViewGroup) inflater.inflate(resid, null);
        views = new TaskEditorViews(this, this.rootView);
        applyPriorityMode();
        dateController = new com.android.calendar.event.RepeatControl(rootView, activity, true);
        resetViews();

    }

    public void setCallback(TaskEditListener callback) {
        this.callback = callback;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void restoreState(Bundle b) {
        // Only the first bundle that holds a task is used.
        if (!restored && b != null && b.containsKey("editor_task_data")) {
            restored = true;
            task = (Task) b.getSerializable("editor_task_data");
            taskListId = b.getLong("editor_tasklist_id");

        }

    }

    /**
     * The list is chosen in this order: the saved id for a restored task, the source's parent list
     * for a new task that has none, and then the same list looked up by id when the current object
     * is not among the freshly loaded lists.
     */
    protected void setupTaskList() {
        Spinner tasklistSpinner = views.taskList;
        taskLists = this.taskListSource.getLists();
        ArrayAdapter<TaskList> listAdapter = new ArrayAdapter<TaskList>(
                activity, android.R.layout.simple_spinner_item, taskLists);
        listAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tasklistSpinner.setAdapter(listAdapter);
        tasklistSpinner.setOnItemSelectedListener(this);
        if (isTaskLoaded()) {
            task.tasklist = TaskList.findById(this.taskLists,
                    taskListId);
        } else {
            if (task.tasklist == null) {
                task.tasklist = TaskList.findById(this.taskLists,
                        this.taskListSource.getParentId());
            }
        }
        // A list loaded again is looked up by id; a deleted one gives way to the source's list.
        if (!taskLists.contains(task.tasklist)) {
            TaskList same = task.tasklist == null ? null
                    : TaskList.findById(taskLists, task.tasklist.taskListId);
            task.tasklist = same != null ? same
                    : TaskList.findById(taskLists, taskListSource.getParentId());
        }
        int index = taskLists.indexOf(task.tasklist);
        tasklistSpinner.setSelection(index);
    }

    public void bindTask() {
        applyPriorityMode();
        // The listener is detached while the box is set, so binding does not reset completedTime
        // through onCheckedChanged.
        views.checkBox.setOnCheckedChangeListener(null);
        views.checkBox.setChecked(task.isCompleted());
        views.checkBox.setOnCheckedChangeListener(this);
        views.notesEdit.setText(task.notes);
        views.titleEdit.setText(task.title);
        if (complexPriority) {
            views.priorityComplex.setProgress(task.priority);
        } else {
            // The simple checkbox shows any priority above 0 as checked.
            views.priority.setChecked(task.priority > 0);
        }
        dateController.setRule(task.rrule);
        // The repeat control's start day is taken from the due date's Julian day, computed with a
        // zero offset to match the UTC Time.
        time.setJulianDay(Time.getJulianDay(task.due, 0));
        dateController.setStartDay(time, true);

        if (task.hasDue()) {
            updateDueText();
        } else {
            resetViews();
        }

        // Called unconditionally so that the placeholder text is captured before
        // updateReminderText can replace it on the first bind.
        resetReminderView();

        // A reminder is shown only when there is also a due date.
        if (task.hasDue() && task.hasReminder()) {
            updateReminderText();
        } else {
            resetReminderView();
        }

        setupTaskList();

    }

    void toggleDrawer() {
        drawerOpen = !drawerOpen;
    }

    abstract boolean saveTask();

    void cancelEdit() {
        callback.onCloseRequested();
    }

    public boolean isTaskLoaded() {
        return restored && task != null;
    }

    protected final void applyPriorityMode() {
        // Package names ending in "free" always get the simple checkbox; others follow the
        // preference, which defaults to the seek bar.
        if (activity.getPackageName().endsWith("free")) {
            complexPriority = false;
        } else {
            complexPriority = CalendarPreferences.getBooleanPreference(
                    activity, "preference_complex_priority", true);
        }
        views.priority.setVisibility(complexPriority ? View.GONE : View.VISIBLE);
        views.priorityComplex.setVisibility(complexPriority ? View.VISIBLE
                : View.GONE);

    }

    protected void readFields() {
        task.updatedTime = System.currentTimeMillis();
        task.notes = views.notesEdit.getText().toString();
        task.title = views.titleEdit.getText().toString();
        task.rrule = dateController.getRule();
        // The checkbox priority is read only when it is in use, and is stored as 3 or 0. The seek
        // bar has already written its priority live in onProgressChanged.
        if (views.priority.getVisibility() != View.GONE) {
            task.priority = views.priority.isChecked() ? 3 : 0;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking stores Long.MAX_VALUE, the value the editor writes when there is no
        // completion time.
        task.completedTime = checked ? System.currentTimeMillis()
                : Long.MAX_VALUE;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while no task is bound; the target is matched by object identity.
        if (task != null) {
            if (v == views.dueDelete) {
                clearDates();
            } else if (v == views.dueSpinner) {
                showDatePicker();
            } else if (v == cancelButton) {
                cancelEdit();
            } else if (v == saveButton) {
                saveTask();
            } else if (v == drawerButton) {
                toggleDrawer();
            } else if (v == this.deleteButton) {
                deleteTask();
            } else if (v == views.reminder) {
                showReminderDialog();
            } else if (v == views.reminderDelete) {
                clearReminder();
            }
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year,
                          int month, int day) {
        // The DatePicker month is passed straight to Time, where it is 0-based. Because time is in
        // UTC, due becomes midnight UTC of the chosen day, and the date formatting also uses UTC.
        time.set(day, month, year);
        time.normalize(false);
        long due = time.toMillis(false);
        showDateRange(views.dueSpinner, due);
        task.due = due;
        dateController.setStartDay(time, true);
        // Choosing a due date may add the default reminder unless the user removed it earlier.
        applyDefaultReminder();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position,
                               long id) {
        // The spinner position indexes taskLists, the same list given to its adapter.
        task.tasklist = taskLists.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromTouch) {
        if (task != null) {
            task.priority = progress;
            // Each priority level swaps in a matching progress drawable; level 2, for example,
            // uses the mid drawable.
            Drawable scrubber = activity.getResources().getDrawable(scrubberDrawables[progress]);
            views.priorityComplex.setProgressDrawable(scrubber);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    public void reloadTaskLists() {
        setupTaskList();
    }

    public View getRootView() {
        return this.rootView;
    }

    protected void showDatePicker() {
        // The dialog opens at the due date, or at the current time when there is none; the result
        // returns through onDateSet.
        if (task != null) {
            MiniMonthDialog miniMonth = new MiniMonthDialog(
                    task.hasDue() ? task.due : System.currentTimeMillis(), true);

            miniMonth.setOnDateSetListener(this);
            miniMonth.show(activity.getFragmentManager(), null);
        }
    }

    protected void applyDefaultReminder() {
        // The default is applied only when the reminder was not cleared, not skipped, and not
        // already set. The preference value is stored as the reminder without change.
        if (!reminderCleared && !task.isSkipped() && !task.hasReminder()) {
            long prefReminder = CalendarPreferences.getLongPreference(
                    activity, "preferences_default_task_reminder",
                    21600000L);
            if (prefReminder != Long.MIN_VALUE) {
                task.reminder = prefReminder;
                showReminderText(views.reminder,
                        task.getReminderDayOffset(), task.getReminderNormalized());
            }
        }
    }

    void deleteTask() {
        // The dialog carries the task id, and confirming it calls back into onEvent.
        ConfirmDialog dialog = new ConfirmDialog(this.activity, task.taskId,
                activity.getString(R.string.ay_message_delete_task));
        dialog.show(this);

    }
}
