package unnamed;

import android.content.DialogInterface;

class StopRunningDialogListener implements DialogInterface.OnClickListener {
   final TimeTrackerController controller;

   StopRunningDialogListener(TimeTrackerController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Indexes filteredTrackers as filled by stopRunningTracker. Stopping here saves the end time.
      controller.stopTracker(controller.filteredTrackers.get(which), true);
   }
}
