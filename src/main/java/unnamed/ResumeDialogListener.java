package unnamed;

import android.content.DialogInterface;

class ResumeDialogListener implements DialogInterface.OnClickListener {
   final TimeTrackerController controller;

   ResumeDialogListener(TimeTrackerController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Indexes filteredTrackers as filled by resumePaused. Stopping here saves the end time.
      controller.stopTracker(controller.filteredTrackers.get(which), true);
   }
}
