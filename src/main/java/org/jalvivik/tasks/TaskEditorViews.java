/*
 * Looks up every editor widget in the inflated root and holds it for TaskEditor. It tags each
 * found view with itself and wires the click, seek bar and custom reminder listeners back to the
 * editor. The drawer and above_drawer views are optional and stay null when the layout lacks them.
 * Every other id must be present, because its view is used right after the lookup.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

public class TaskEditorViews {

    CheckBox checkBox;
    EditText titleEdit;
    ViewGroup drawer;
    ViewGroup aboveDrawer;
    EditText notesEdit;
    Spinner taskList;
    TextView dueSpinner;
    View dueDelete;
    TextView reminder;
    View reminderDelete;
    CheckBox priority;
    View customReminder;
    SeekBar priorityComplex;
    final TaskEditor editor;

    public TaskEditorViews(TaskEditor editor, ViewGroup rootView) {
        this.editor = editor;
        // With the tags set, any of these views can lead back to this holder through getTag.
        rootView.setTag(this);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        checkBox.setTag(this);
        titleEdit = (EditText) rootView.findViewById(R.id.titleEdit);
        titleEdit.setTag(this);
        if (rootView.findViewById(R.id.above_drawer) != null) {
            aboveDrawer = (ViewGroup) rootView.findViewById(R.id.above_drawer);
            aboveDrawer.setTag(this);
        }
        if (rootView.findViewById(R.id.drawer) != null) {
            drawer = (ViewGroup) rootView.findViewById(R.id.drawer);
            drawer.setTag(this);
        }
        notesEdit = (EditText) rootView.findViewById(R.id.notesEdit);
        notesEdit.setTag(this);
        taskList = (Spinner) rootView.findViewById(R.id.taskList);
        taskList.setTag(this);
        dueSpinner = (TextView) rootView.findViewById(R.id.dueSpinner);
        dueSpinner.setTag(this);
        dueDelete = rootView.findViewById(R.id.dueDelete);
        dueDelete.setTag(this);
        // The editor dispatches these clicks by comparing the clicked view with these fields, so
        // the fields and the listeners must refer to the same objects.
        dueDelete.setOnClickListener(editor);

        reminder = (TextView) rootView.findViewById(R.id.reminder);
        reminder.setTag(this);
        reminderDelete = rootView.findViewById(R.id.reminderDelete);
        reminderDelete.setTag(this);
        this.dueSpinner.setOnClickListener(editor);
        reminder.setOnClickListener(editor);
        reminderDelete.setOnClickListener(editor);
        // The priority checkbox gets no listener; its value is read only in readFields.
        priority = (CheckBox) rootView.findViewById(R.id.priority);
        priorityComplex = (SeekBar) rootView.findViewById(R.id.priorityComplex);

        priorityComplex.setOnSeekBarChangeListener(editor);
        customReminder = rootView.findViewById(R.id.customReminder);
        // Custom reminder clicks go to the dialog listener, not to the editor's onClick.
        customReminder.setOnClickListener(editor.customReminderListener);

    }

}
