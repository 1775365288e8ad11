/*
 * Stores the grid position the user last tapped in the owning listener, where the Save handler
 * later copies it into the task.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.AdapterView;

class ReminderItemClickListener implements AdapterView.OnItemClickListener {

    final CustomReminderClickListener owner;

    ReminderItemClickListener(CustomReminderClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        owner.selectedIndex = position;

    }
}
