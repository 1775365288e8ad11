package unnamed;

import android.content.DialogInterface;

class StopDialogListener implements DialogInterface.OnClickListener {
   final TimeTrackerController controller;

   StopDialogListener(TimeTrackerController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Indexes trackers, the same title-sorted list the stop dialog displayed.
      controller.deleteRecord(controller.trackers.get(which).recordId);
   }
}
