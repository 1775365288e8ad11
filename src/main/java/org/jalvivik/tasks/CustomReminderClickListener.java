/*
 * Opens a dialog for choosing a task's custom reminder icon and flag. The choice passes through
 * the shared selectedIndex: it is seeded from the task, updated by ReminderItemClickListener on
 * each grid tap, and read by SaveCustomReminderListener when Save is pressed. The task changes
 * only on Save, and only through that listener.
 */
package org.jalvivik.tasks;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.jalvivik.cppfree.R;

class CustomReminderClickListener implements View.OnClickListener {
    /**
     * Shared with the grid's item listener and the Save listener, and reseeded on each click, so
     * an earlier dialog's choice does not carry over.
     */
    int selectedIndex;
    final TaskEditor host;

    CustomReminderClickListener(TaskEditor host) {
        this.host = host;
    }

    @Override
    public void onClick(View clickedView) {
        // With no task bound, the click does nothing.
        if (host.task != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(host.activity,
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);


            // Inflating from the builder's context makes the layout take the dark dialog theme.
            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            View view = inflater.inflate(R.layout.ay_custom_notif, null);
            GridView grid = (GridView) view.findViewById(R.id.grid);
            grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            grid.setAdapter(new ReminderIconAdapter(host.activity));
            // The grid opens at the task's current reminderOngoing position, which Save keeps.
            selectedIndex = host.task.reminderOngoing;
            grid.setItemChecked(selectedIndex, true);
            grid.setSelection(host.task.reminderOngoing);
            grid.setOnItemClickListener(new ReminderItemClickListener(this));

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            checkBox.setChecked(host.task.reminderIcon);
            builder.setTitle(
                    host.activity.getString(R.string.custom_notif_tasks))
                    .setPositiveButton(
                            host.activity.getString(R.string.save_label),
                            new SaveCustomReminderListener(this, checkBox))
                    .setView(view);

            // Discard has no listener, so it only closes the dialog and the task keeps its old
            // values.
            builder.setNegativeButton(
                    host.activity.getString(R.string.discard_label),
                    null);
            AlertDialog alertDialog = builder.setCancelable(true).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }
}
