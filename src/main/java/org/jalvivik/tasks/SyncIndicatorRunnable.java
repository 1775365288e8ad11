/*
 * When run, shows or hides the owner's sync spinner using the owner's syncing flag as it stands at
 * that moment.
 */
package org.jalvivik.tasks;

class SyncIndicatorRunnable implements Runnable
{
   final SyncStatusListener owner;

   SyncIndicatorRunnable(SyncStatusListener owner)
   {
      this.owner = owner;
   }

   @Override
   public void run()
   {
      owner.showSyncSpinner(owner.syncing);
   }
}
