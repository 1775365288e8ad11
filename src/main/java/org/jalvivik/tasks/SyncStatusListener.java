/*
 * Responds to sync status changes by checking whether any Google account that is syncable for the
 * org.jalvivik.cppfree authority has a sync running, and records the answer in syncing. It then
 * posts a SyncIndicatorRunnable to the fragment's handler. That runnable calls showSyncSpinner
 * with the flag, so the menu's ViewSwitcher is changed on the handler's thread.
 */
package org.jalvivik.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.view.MenuItem;
import android.widget.ViewSwitcher;

import org.jalvivik.cppfree.R;

class SyncStatusListener implements SyncStatusObserver
{
   final TasksFragment fragment;
   /**
    * One runnable is reused for every post; since it reads syncing when it runs, it always shows
    * the latest value.
    */
   private Runnable    refresher;
   boolean             syncing;

   SyncStatusListener(TasksFragment fragment)
   {
      this.fragment = fragment;
      this.refresher = new SyncIndicatorRunnable(this);
   }

   final void showSyncSpinner(boolean enabled)
   {
      // Before the options menu exists there is nothing to switch, so the call does nothing.
      if (fragment.optionsMenu != null)
      {
         MenuItem refreshItem = fragment.optionsMenu.findItem(R.id.ay_action_sync);
         ViewSwitcher view = (ViewSwitcher) refreshItem.getActionView();
         // Child 1 of the switcher is shown while syncing, child 0 otherwise.
         int child = enabled ? 1 : 0;
         view.setDisplayedChild(child);
      }
   }

   @Override
   public void onStatusChanged(int which)
   {
      Account[] accounts = AccountManager.get(fragment.getActivity()).getAccountsByType("com.google");
      for (Account account : accounts)
      {
         if (ContentResolver.getIsSyncable(account, "org.jalvivik.cppfree") > 0
               && ContentResolver.isSyncActive(account, "org.jalvivik.cppfree"))
         {
            // One syncing account is enough, so the loop stops at the first one found.
            syncing = true;
            fragment.handler.post(refresher);
            return;
         }
      }

      syncing = false;
      fragment.handler.post(refresher);
   }
}
