/*
 * Handles a pick in the start dialog. Positions below pausedCount reopen that paused tracker. Past
 * them, the first start option opens a plain new event and any later one opens a repeating one.
 */
package unnamed;

import android.content.DialogInterface;

class StartDialogListener implements DialogInterface.OnClickListener {
   final TimeTrackerController controller;
   int pausedCount;

   StartDialogListener(TimeTrackerController controller) {
      this.controller = controller;
      this.pausedCount = controller.filteredTrackers.size();
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(which < this.pausedCount) {
          controller.openEvent(this.controller.filteredTrackers.get(which));
      } else {
         which -= this.pausedCount;
          controller.openNewEvent(which != 0);
      }

   }
}
