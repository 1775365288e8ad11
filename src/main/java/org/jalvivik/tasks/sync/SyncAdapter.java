package org.jalvivik.tasks.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.calendar.CalendarPreferences;

import java.io.IOException;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksRequestInitializer;

/**
 * Handle the transfer of data between a server and an
 * app, using the Android sync adapter framework.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	public static final int REQUEST_CODE = 7979;
    private static final String TAG = SyncAdapter.class.getName();
    /** The setting that points the client at another Tasks server (a root URL ending in "/"). */
    public static final String ROOT_URL_KEY = "tasks_root_url";
    GoogleAccountManager tasksApi;

    String authToken;
    private Context context;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context) {
        super(context, true);

        this.context = context;
    }

    public static String getAuthTokenFromResult(int requestCode, Intent result) {
        String authToken = null;

        if (requestCode == REQUEST_CODE) {
            authToken = result.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        }

        return authToken;
    }

    public static void requestAuthToken(final Activity activity, final Account account, final TokenCallback callback) {

        // Get an auth token for the account (showing the auth token screen if necessary)
        AccountManager.get(activity).getAuthToken(account, "Manage your tasks", null, true,
                new AuthCallback(activity, callback), null);
    }

    /**
     * Looks for cached task lists of accounts that are no longer on the device
     * and removes them, with their tasks and ops, from the cache.
     * Returns whether any account was removed.
     */
    public static boolean removeStaleAccounts(Account[] accounts, ContentProviderClient provider) {
        boolean acted = false;
        Cursor c = null;
        try {

            c = provider.query(AccountsContract.ACCOUNTS_URI,
                    new String[]{"account"}, null, null, null);
            if (c.moveToFirst()) {
                // Loop over the cached accounts, looking for those that are not on the device
                while (!c.isAfterLast()) {
                    boolean found = false;
                    String account = c.getString(0);
                    for (Account a : accounts) {
                        if (a.name.equals(account)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        acted = true;
                        // the account is not on the device, so clean up its data in the cache

                        // get a list of lists
                        Cursor tl = provider.query(TaskListsContract.TASKLISTS_URI,
                                new String[]{"_id"}, "account = ? ",
                                new String[]{account}, null);

                        if (tl == null) {
                            acted = true;
                            break;
                        }

                        if (tl.moveToFirst()) {
                        	while(!tl.isAfterLast()){
                        		String taskListID = Long.toString(tl.getLong(0));
                        		
		                        // drop the list's tasks
		                        provider.delete(TasksContract.TASKS_URI,
		                                "tasklist_id = ? ",
		                                new String[]{taskListID});
		
		                        // drop the list's local ops
		                        provider.delete(OpsContract.OPS_URI,
		                                "tasklist_id = ? ",
		                                new String[]{taskListID});
		                        tl.moveToNext();
                        	}
                        }
                        tl.close();


                        provider.delete(TaskListsContract.TASKLISTS_URI,
                                "account = ? ",
                                new String[] { account });

                    }
                    c.moveToNext();
                }
            }
        } catch (RemoteException e) {
            Log.e("PE", "clean accounts failed");
        } finally {
            if(c != null)
                c.close();
        }

        return acted;
    }

    static void clearNewTaskFlag(Intent intent) {
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter.
     *
     * <p>This is where we actually perform any work required to perform a sync.
     * {@link AbstractThreadedSyncAdapter} guarantees that this will be called on a non-UI thread,
     * so it is safe to peform blocking I/O here.
     *
     * <p>The syncResult argument allows you to pass information back to the method that triggered
     * the sync.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        try {


            tasksApi = new GoogleAccountManager(context);

            Account[] accountList = tasksApi.getAccounts();

            // remove cached data of accounts that are no longer on the device
            removeStaleAccounts(accountList, provider);

            // this account's token: the one passed in the extras, else the account manager's
            authToken = extras != null ? extras.getString("token") : null;
            if (authToken == null) {
                authToken = tasksApi.getAccountManager().blockingGetAuthToken(account, "Manage your tasks", true);
            }

            GoogleCredential credential = new GoogleCredential();
            credential.setAccessToken(authToken);

            try {
                if (!CalendarPreferences.shouldSync(account.name, provider)){
                	return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
            Tasks.Builder builder = new Tasks.Builder(transport,jsonFactory,credential)
                    .setApplicationName(getContext().getApplicationInfo().name)
                    .setGoogleClientRequestInitializer(new TasksRequestInitializer("YOUR_API_KEY"));
            // a root URL in the settings replaces Google's address
            String rootUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(ROOT_URL_KEY, null);
            if (rootUrl != null) {
                builder.setRootUrl(rootUrl);
            }
            Tasks service = builder.build();
            
        	String crtTaskList = service.tasklists().get("@default").execute().getId();


            // sync the task lists first
            new TaskListSync(provider, service, crtTaskList, account.name, syncResult).syncTaskLists();

            // sync tasks in the local cache with Google Tasks
            new SyncEngine(provider, service, account.name, syncResult).performSync();

        } catch (OperationCanceledException e) {
            ++syncResult.stats.numAuthExceptions;
        } catch (AuthenticatorException e) {
            ++syncResult.stats.numAuthExceptions;
        } catch (IOException e) {
            ++syncResult.stats.numIoExceptions;
            e.printStackTrace();
            if (e instanceof HttpResponseException) {
                if (((HttpResponseException) e).getStatusCode() == 401) {
                    syncResult.stats.numIoExceptions--;
                    // the token was rejected: invalidate it and ask for a full sync
                    tasksApi.invalidateAuthToken(authToken);
                    authToken = null;
                    syncResult.fullSyncRequested = true;
                }
            } else {
                Log.e("PE", "unknown error" + e.getMessage());
            }

        } finally {
        	Log.d(TAG, syncResult.toDebugString());
        }
        Log.d(TAG,"Stopping sync " + syncResult.toDebugString());
    }
}
