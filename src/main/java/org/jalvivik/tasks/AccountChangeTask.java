/*
 * Checks off the UI thread whether the Google accounts on the device have changed, then on the UI
 * thread cancels the running task-list loader if they have. doInBackground hands off to
 * checkAccountInBackground. That method opens a provider client for TCPcppfree.contentUri, passes
 * the current Google accounts to SyncAdapter.removeStaleAccounts and keeps its boolean result in
 * accountChanged. onPostExecute reads that field through handleAccountResult, so the field is the
 * only state the two halves share.
 */
package org.jalvivik.tasks;

import android.content.ContentProviderClient;
import android.os.AsyncTask;
import android.util.Log;

import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.tasks.sync.TCPcppfree;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;

class AccountChangeTask extends AsyncTask<Void, Void, Void>
{
   final TasksFragment fragment;
   /**
    * Written in the background step and read in onPostExecute; it stays false until the background
    * step has run.
    */
   boolean             accountChanged;

   AccountChangeTask(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   protected Void checkAccountInBackground(Void... params)
   {
      ContentProviderClient client = fragment.getActivity().getContentResolver().acquireContentProviderClient(TCPcppfree.contentUri);
      GoogleAccountManager accountResolver = new GoogleAccountManager(fragment.getActivity());
      accountChanged = SyncAdapter.removeStaleAccounts(accountResolver.getAccounts(), client);
      // Releasing the client after the call keeps this task from holding the provider connection
      // open.
      client.release();
      return null;
   }

   protected void handleAccountResult(Void result)
   {
      // Stop the running loader once the account has changed
      if (accountChanged && fragment.syncController != null //
            && fragment.syncController.getLoader(TaskDataLoader.LOADER_TASKLIST_LOADED) != null //
            && fragment.syncController.getLoader(TaskDataLoader.LOADER_TASKLIST_LOADED).isStarted())
      {
         fragment.syncController.cancelLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
         Log.e(TasksFragment.TAG, "Account changed!");
      }
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      return checkAccountInBackground(params);
   }

   @Override
   protected void onPostExecute(Void result)
   {
      handleAccountResult(result);
   }
}
