package org.jalvivik.tasks.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import org.jalvivik.tasks.data.TaskList;

import com.google.api.client.util.DateTime;

import java.io.IOException;

class TaskListEntry {

	
	com.google.api.services.tasks.model.TaskList remoteList;
	TaskList taskList;
	/**
	 * Stays -1 for a list known only remotely. deleteLocal/updateLocal run only when a local row
	 * exists.
	 */
	long rowId = -1;
	String googleId;
    long updatedTime;
    int syncState;
    boolean isDefault;
    
    final TaskListSync syncer;
	
	public TaskListEntry(TaskListSync syncer, com.google.api.services.tasks.model.TaskList remoteList) {
		this.syncer = syncer;
		this.remoteList = remoteList;
		googleId = remoteList.getId();
	}
	
	/**
	 * The cursor must follow TaskListsContract.PROJECTION order: 3 is_defalut, 5 google_id, 6
	 * _updated_time, 7 _sync_state.
	 */
	public TaskListEntry(TaskListSync syncer, Cursor reader) {
		this.syncer = syncer;
		taskList = new TaskList(reader);
		rowId = taskList.taskListId;
		if (!reader.isNull(5))
			googleId = reader.getString(5);
		updatedTime = reader.getLong(6);
		syncState = reader.getInt(7);
		isDefault = (reader.getInt(3) == 1);
	}
	
	
	/**
	 * True only if the default flag, the title and the synced state (-3) all match, so a newer
	 * remote timestamp alone does not force a local write.
	 */
	private boolean isUpToDate(){
		
		// googleId is compared with syncer.defaultListName, so the list whose id equals that name
		// is the default one.
		return (taskList.isDefault  == googleId.equals(syncer.defaultListName))
				&& (taskList.name.equals(remoteList.getTitle()))
				&& (syncState == -3);
	}
	
	
    /**
     * Requires remoteList to be set. Always writes _sync_state -3, the same value as the column
     * default, which marks the row as synced.
     */
    private ContentValues toContentValues() {
        final ContentValues map = new ContentValues();
        map.put("title", remoteList.getTitle());
        map.put("account", syncer.account);
        // Column name "is_defalut" is spelled as in the schema and the projections and must stay
        // that way.
        map.put("is_defalut", googleId.equals(syncer.defaultListName));
        map.put("google_id", googleId);
        map.put("_updated_time", remoteList.getUpdated().getValue());
        map.put("_sync_state", -3);
        return map;
    }
	
	private void deleteLocal() throws RemoteException {
		String[] args = new String[] {Long.toString(rowId)};
		syncer.provider.delete(TaskListsContract.TASKLISTS_URI,
				"_id = ? ", args);
		// the list's tasks and ops go with it
		syncer.provider.delete(TasksContract.TASKS_URI, "tasklist_id = ? ", args);
		syncer.provider.delete(OpsContract.OPS_URI, "tasklist_id = ? ", args);
	}
	
	private void updateLocal() throws RemoteException {
		syncer.provider.update(TaskListsContract.TASKLISTS_URI,
				toContentValues(),
				"_id = ? ", new String[] {Long.toString(rowId)});
	}
	
	/**
	 * Reuses the existing remote object when there is one, so only the fields set here change on
	 * an update.
	 */
	private com.google.api.services.tasks.model.TaskList buildRemoteList() {
		com.google.api.services.tasks.model.TaskList list = (this.remoteList != null )? remoteList : new com.google.api.services.tasks.model.TaskList();
		list.setTitle(taskList.name);
		list.setUpdated(new DateTime(System.currentTimeMillis(), 0));
		return list;
	}
	
	/**
	 * RemoteException from the local provider is logged and swallowed. IOException from cloud calls reaches
	 * the caller, which stops this list's sync part way.
	 */
	public void sync() throws IOException {
		try {
			if (taskList == null) { // a new remote list, insert it
				syncer.provider.insert(TaskListsContract.TASKLISTS_URI, toContentValues());
				syncer.syncResult.stats.numInserts++;
				syncer.syncResult.stats.numEntries++;
			} else if (remoteList == null) { // a new local list, insert it in cloud
				// -1 marks a list created locally and never uploaded. Any other state with no
				// remote copy means the cloud no longer has it.
				if (syncState == -1) {
					remoteList = syncer.cloudService.tasklists().insert(buildRemoteList()).execute();
			    	// googleId must be set before updateLocal(), because toContentValues() writes
			    	// it into google_id.
			    	this.googleId = remoteList.getId();
					updateLocal(); // store the new google id locally
						
					syncer.syncResult.stats.numInserts++;
					syncer.syncResult.stats.numEntries++;
				} else { // it was deleted by another client and the deletion has been synced to local cache
					deleteLocal();
					syncer.syncResult.stats.numDeletes++;
					syncer.syncResult.stats.numEntries++;
				}
			} else { // existed both locally and remotely
				if (syncState == -2) {// local deletion has to be pushed to the cloud
					syncer.cloudService.tasklists().delete(googleId).execute();
					deleteLocal();
					syncer.syncResult.stats.numDeletes++;
					syncer.syncResult.stats.numEntries++;
				}
				else  if (updatedTime > remoteList.getUpdated().getValue()) {// if local update has be be pushed outside
					remoteList = syncer.cloudService.tasklists().update(googleId, buildRemoteList()).execute();
					updateLocal();
					Log.e(SyncEngine.TAG, "task list updated to cloud");
					syncer.syncResult.stats.numUpdates++;
					syncer.syncResult.stats.numEntries++;
				} else if (updatedTime < remoteList.getUpdated().getValue() && !isUpToDate()) {// if we have to update local
					updateLocal();
					Log.e(SyncEngine.TAG, "task list updated locally");
					syncer.syncResult.stats.numUpdates++;
					syncer.syncResult.stats.numEntries++;
				}// same local/remote time stamp means local is up to date
			}
		} catch (RemoteException ex){
			syncer.logRemoteError(ex);
		}
		
	}
}
