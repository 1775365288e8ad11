package org.jalvivik.tasks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.android.calendar.CalendarPreferences;

class SaveCustomReminderListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    final CustomReminderClickListener owner;

    SaveCustomReminderListener(CustomReminderClickListener owner,
                               CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(
            DialogInterface dialog,
            int which) {
        // For package names ending in "free", this shows the upgrade prompt and leaves the task unchanged.
        // Otherwise it stores the checkbox and the last clicked grid position.
        if (this.owner.host.activity.getPackageName().endsWith("free")) {
            CalendarPreferences.showUpgradePrompt(this.owner.host.activity);
        } else {
            this.owner.host.task.reminderIcon = this.checkBox.isChecked();
            this.owner.host.task.reminderOngoing = this.owner.selectedIndex;
        }

    }
}
