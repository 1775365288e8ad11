package unnamed;

import android.content.DialogInterface;

class DeleteDialogListener implements DialogInterface.OnClickListener {
   final TimeTrackerController controller;

   DeleteDialogListener(TimeTrackerController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Indexes trackers, the same title-sorted list the delete dialog displayed.
      controller.deleteRecord(controller.trackers.get(which).recordId);
   }
}
