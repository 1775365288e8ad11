/*
 * Brings an account's task lists in line with the cloud. syncTaskLists first builds an entry for
 * each local list row, then fetches every cloud list and attaches it to a matching entry or adds a
 * new entry for it, and last calls sync on each entry. A RemoteException while reading local rows
 * is logged, and the cloud lists are still merged.
 */
package org.jalvivik.tasks.sync;

import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;

public class TaskListSync {

	private static final String TAG = TaskListSync.class.getName();
	
	public ArrayList<TaskListEntry> lists = new ArrayList<TaskListEntry>();

	String account;
	String defaultListName;
	ContentProviderClient provider;
	Tasks cloudService;
	SyncResult syncResult;
	
	private void addFromCursor(Cursor c) {
		lists.add(new TaskListEntry(this, c));
	}
	
	void logRemoteError(RemoteException e) {
	      Log.e(TAG,  "RemoteException is something I do not think exist...");
	      e.printStackTrace();
	}
	
	public TaskListSync(ContentProviderClient provider, Tasks cloudService,
			String defaultListName, String account, SyncResult syncResult) {
		this.provider = provider;
		this.cloudService = cloudService;
		this.account = account;
		this.defaultListName = defaultListName;
		this.syncResult = syncResult;
	}
	
	public void syncTaskLists() throws IOException {
		Cursor c = null;
		try {
			c = provider.query(TaskListsContract.TASKLISTS_URI,
					TaskListsContract.PROJECTION,
					"account = ? ", new String[] { account }, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					addFromCursor(c);
					c.moveToNext();
				}
			}
		}
		catch(RemoteException e) {
			this.logRemoteError(e);
		}
		finally {
			if (c != null) c.close();
		}
		
		for(TaskList listContent : this.cloudService.tasklists().list().execute().getItems()) {
			this.mergeCloudList(listContent);
		}
		
		for(TaskListEntry listSync : lists) {
			listSync.sync();
		}
	}

	/**
	 * A cloud list matches an entry with the same cloud id, or the default entry when the cloud id
	 * equals defaultListName; the first match takes the list and its id. A list with no match
	 * becomes a new entry.
	 */
	private void mergeCloudList(TaskList listContent) {
		for(TaskListEntry listSync : lists) {
			if (((listSync.googleId != null) && (listSync.googleId.equals(listContent.getId()))) ||
					(listSync.isDefault && listContent.getId().equals(defaultListName))) {
				listSync.remoteList = listContent;
				listSync.googleId = listContent.getId();
				return;
			}
		}
		lists.add(new TaskListEntry(this, listContent));
	}
}
