/*
 * Runs the sync for one account in fixed phases. Lists and their shared stamp are read first, then
 * locally changed rows, stored op rows and cloud changes are gathered into one TaskEntry per task.
 * Parents of rows inserted from the cloud are linked next. The heads of all queues are then
 * applied one at a time, and the stamp saved last lets the next pass read only what changed since.
 * When a call throws mid-loop, the stamp is instead set just below the first unapplied op, so the
 * next pass starts again from that op.
 */
package org.jalvivik.tasks.sync;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jalvivik.tasks.data.PendingOperation;
import org.jalvivik.tasks.utils.ColorPalette;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;

/**
 * Runs one sync pass for an account. It collects locally changed tasks and queued operations, and
 * queues cloud changes for each list. It then applies operations across all entries, always taking
 * the smallest head updatedTime next, so local and remote work interleave in one order.
 */
public class SyncEngine {

	static final String TAG = SyncEngine.class.getName();
	
	/**
	 * Set by updateEarliest and true while any entry still has a queued op; it keeps the loop in
	 * performSync going and tells the finally block to save a resume stamp.
	 */
	private boolean hasPending = false;
	
	/**
	 * The account's lists, loaded once per pass; findListGoogleId maps a local list id to its
	 * cloud id through them.
	 */
	ArrayList<TaskListRecord> taskLists = new ArrayList<TaskListRecord>();
	/**
	 * One entry per task touched in this pass; lookups by localId or googleId scan this list and
	 * return the first match.
	 */
	ArrayList<TaskEntry> entries = new ArrayList<TaskEntry>();
	
	/**
	 * Read from the first list row of the account, which holds the same value as the others
	 * because saveSyncStamp writes them all. Zero means a first sync: every non-empty cloud task
	 * then gets a new entry, and deleted tasks are not requested.
	 */
	long lastSyncStamp;
	/**
	 * Taken before the cloud lists are fetched, so the next pass asks the cloud for changes from
	 * that moment on.
	 */
	private long newSyncStamp;
	/**
	 * Entry whose head op has the smallest updatedTime; it keeps its last value once no entry has
	 * pending ops.
	 */
	private TaskEntry earliestEntry;
	/**
	 * Smallest head updatedTime among entries that have pending ops. It is Long.MAX_VALUE when none
	 * do.
	 */
	private long minPending = Long.MAX_VALUE;

	private BatchRequest cloudSession;
	
	ContentProviderClient provider;
	Tasks cloudService;
	SyncResult syncResult;
	
	public static boolean isHidden(Task task) {
		return task.getHidden() != null && task.getHidden();
	}
	
	private static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}
	
	private String account;

	/**
	 * A null deleted flag counts as not deleted, just as a null hidden flag does in isHidden.
	 */
	static boolean isDeleted(Task task) {
		return task.getDeleted() != null && task.getDeleted() == true;
	}
	
    /**
     * Returns the entry for a local task id, or makes one whose googleId is read from the task
     * row; a negative id gets a null googleId without a query.
     */
    private TaskEntry getOrCreateEntry(long taskId) {
        for (TaskEntry entry : entries) {
          if (entry.localId == taskId) {
            return entry;
          }
        }

        TaskEntry result = new TaskEntry(this, taskId, findGoogleIdById(taskId));
        entries.add(result);
        return result;
      }

      /**
       * Looks in existing entries first, then in the task table, where a matching row becomes an
       * entry built from that row and may queue its own local op. With no row, a blank entry is
       * made unless the cloud task is deleted; then null is returned and the cloud task is
       * ignored. A RemoteException also gives null.
       */
      private TaskEntry findEntryByGoogleId(String googleId, boolean deleted) {
        for (TaskEntry entry : entries) {
          if ((entry.googleId != null) && entry.googleId.equals(googleId)) {
            return entry;
          }
        }
        TaskEntry entry = null;
        try {
          Cursor cursor = provider.query(TasksContract.TASKS_URI, TasksContract.PROJECTION,
              "google_id = ? ", new String[] {googleId}, null);

          if (cursor.moveToFirst()) {
            entry = new TaskEntry(this, cursor);
          } else if (!deleted) {
            entry = new TaskEntry(this);
          }
          cursor.close();
          if (entry != null) {
            entries.add(entry);
          }
        } catch (RemoteException e) {
          logRemoteError(e);
          e.printStackTrace();
        }
        return entry;
      }

      private void processEarliest() throws RemoteException, IOException {
        earliestEntry.applyFirstOp();
      }

      /**
       * Recomputes hasPending, minPending and earliestEntry from the queue heads only, so every
       * queue must already be sorted. Ties keep the entry found first because the test is strict:
       * heads of 300, 100 and 100 pick the second entry.
       */
      private void updateEarliest() {
        hasPending = false;
        minPending = Long.MAX_VALUE;
        for (TaskEntry entry : entries) {
          if (entry.pending.size() != 0) {
            hasPending = true;
            long curPending = entry.pending.get(0).updatedTime;

            if (curPending < minPending) {
              earliestEntry = entry;
              minPending = curPending;
            }
          }
        }
      }

      private void loadTaskLists(Cursor c) {
        if (c.moveToFirst()) {
          while (!c.isAfterLast()) {
            taskLists.add(new TaskListRecord(this, c));
            c.moveToNext();
          }
        }
      }

      private void logRemoteError(RemoteException e) {
    	  Log.e(TAG,  "RemoteException is something I do not think exist...");
    	  e.printStackTrace();
      }

      /**
       * A shift of zero minutes makes the DateTime UTC.
       */
      public static DateTime toDateTime(long timeStamp) {
        return new DateTime(timeStamp, 0);
      }
      
      
      
    public SyncEngine(ContentProviderClient provider, Tasks cloudService,
        String account, SyncResult results) {
      this.provider = provider;
      this.cloudService = cloudService;
      this.syncResult = results;
      this.account = account;
    }
	
	private boolean hasPendingChanges() {
		return hasPending;
	}

	
	/**
	 * Blank entry with localId -1; enqueueCloudTask will insert its cloud task as a new row.
	 */
	private TaskEntry createEntry() {
		TaskEntry entry = new TaskEntry(this);
		entries.add(entry);
		return entry;
	}

	/**
	 * Tasks with no title, notes, due or completed time that are not deleted get no entry at all;
	 * a deleted task never counts as empty.
	 */
	private boolean isEmptyTask(Task task) {
		return isNullOrEmpty(task.getTitle())
			  && isNullOrEmpty(task.getNotes())
		      && ((task.getDeleted() == null) || (!task.getDeleted()))
		      && (task.getCompleted() == null)
		      && (task.getDue() == null);
	}


	/**
	 * Gives -1 for a null cloud id and -2 when no row matches or the query fails; these values end
	 * up in parent comparisons and parent_id columns.
	 */
	long findIdByGoogleId(String googleId) {
		long result = -2;
		if (googleId == null) {
			result = -1;
		}
		else {
			try {
				Cursor c = provider.query(TasksContract.TASKS_URI, 
						new String[] { "_id" }, 
						"google_id = ? ",
						new String[] { googleId },
						null);
				if (c.moveToFirst()) {
					result = c.getLong(0);
					c.close();
				}
				else {
					c.close();
				}
			} catch (RemoteException e) {
				this.logRemoteError(e);
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns null when no loaded list has that id.
	 */
	String findListGoogleId(long listId) {
		String result = null;
		for(TaskListRecord r : this.taskLists) {
			if (r.listId == listId) {
				result = r.googleId;
				break;
			}
		}
	
		return result;
	}


	/**
	 * Negative ids return null without a query, so insert and move requests carry no parent or
	 * previous for them.
	 */
	String findGoogleIdById(long taskId) {
		String googleId = null;
		if (taskId < 0) return googleId;
		
		try {
			Cursor c = provider.query(TasksContract.TASKS_URI,
					new String[] { "google_id" },
					"_id = ? ", 
					new String[]{ Long.toString(taskId) }, 
					null);
			if (c.moveToFirst()) {
				googleId = c.getString(0);
				c.close();
			} else {
				c.close();
			}
		} catch(RemoteException e) {
			this.logRemoteError(e);
			e.printStackTrace();
		}
		
		return googleId;
	}
	
	/**
	 * Sorting every queue must come before updateEarliest, which looks only at heads.
	 */
	private void sortEntries() {
		for(TaskEntry entry : entries) {
			entry.sortOps();
		}
		updateEarliest();
	}

	/**
	 * Each row becomes its own entry, and the constructor queues whatever local op the row
	 * implies.
	 */
	private void loadEntries(Cursor c) {
		if (c.moveToFirst()) {
			while(!c.isAfterLast()) {
				entries.add(new TaskEntry(this, c));
				c.moveToNext();
			}
		}
	}

	/**
	 * Op rows arrive in updatedTime then _id order and are appended to their task's entry, making
	 * entries for tasks not loaded above. For an entry without a loaded row, a type-2 op supplies
	 * the list id that the insert and move paths need.
	 */
	private void distributeRows(Cursor c) {
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				PendingOperation row = new PendingOperation(c);
				TaskEntry entry = this.getOrCreateEntry(row.taskId);
				entry.addOp(row);
				if ((entry.localTask  == null) && (row.opType == 2)) {
					entry.taskListId = row.listId;
				}
				c.moveToNext();
			}
		}
	}
	
	/**
	 * One update writes the stamp to every list row of the account through the alternate list URI.
	 */
	private void saveSyncStamp() throws RemoteException {
	    ContentValues values = new ContentValues();
	    Log.e(TAG, "recording time stamp "+ newSyncStamp);
	    values.put("_last_sync_stamp",  newSyncStamp);
	    provider.update(TaskListsContract.TASKLISTS_ALT_URI, 
	        values, 
	        "account = ? ", 
	        new String[] { account });
	  }

	  public void performSync() throws IOException {
	    Cursor c = null;
	    try {
	      c = provider.query(TaskListsContract.TASKLISTS_URI, 
	          new String[] { "_id", "google_id", "_last_sync_stamp" },
	          "account = ? ", new String[] { account }, null);

	      // loadTaskLists has already walked the cursor to its end, so moveToFirst rewinds it to
	      // read the first row's stamp.
	      loadTaskLists(c);
	      if (c != null && c.moveToFirst()) {
	        lastSyncStamp = c.getLong(2);
	      }
	      
	      c.close();

	      ArrayList<Long> listIds = new ArrayList<Long>();
	      for (TaskListRecord record : taskLists) {
	        listIds.add(record.listId);
	      }

	      // Only rows changed after the last stamp, in the account's lists, oldest first.
	      c = provider.query(TasksContract.TASKS_URI, TasksContract.PROJECTION, 
	          "_updated_time > ?  AND " + ColorPalette.buildInSelection(listIds, "tasklist_id"),
	          new String[] { Long.toString(lastSyncStamp) }, "_updated_time");

	      loadEntries(c);
	      c.close();
	      
	      // All stored ops of the account's lists are read, whatever their time.
	      c = provider.query(OpsContract.OPS_URI, OpsContract.PROJECTION, 
	          ColorPalette.buildInSelection(listIds, "tasklist_id"),
	          null, "_updated_time, _id");

	      distributeRows(c);

	      newSyncStamp = System.currentTimeMillis();
	      Tasks.TasksOperations.List list;

	      for (TaskListRecord record : taskLists) {
	        list = cloudService.tasks().list(record.googleId);
	        // Deleted tasks are requested only when lastSyncStamp is above zero.
	        if (lastSyncStamp > 0) {
	          list.setShowDeleted(true);
	        }
	        list.setShowCompleted(true);
	        list.setShowHidden(true);
	        list.setMaxResults(Long.valueOf(10000L));
	        // updatedMin limits the result to tasks changed since the last stamp; with a stamp of
	        // 0 that is every task.
	        DateTime lastSyncDisplay = new DateTime(lastSyncStamp, 0);
	        list.setUpdatedMin(lastSyncDisplay.toStringRfc3339());
	        List<Task> cloudList = list.execute().getItems(); 

	        if (cloudList != null) {
	        	Log.e(TAG,  "cloud with n items!!!!!!"+ cloudList.size());
	          
	          for (Task task : cloudList) {
	            if (!isEmptyTask(task)) {
	              TaskEntry entry = null;
	              // Incremental passes match cloud tasks to entries or rows that already exist; a
	              // first sync makes a new entry for each.
	              if (lastSyncStamp > 0) {
	                entry = findEntryByGoogleId(task.getId(), isDeleted(task));
	              } else {
	                entry = createEntry();
	              }
	              if (entry != null) {
	                entry.enqueueCloudTask(task, record.listId);
	              }
	            }
	          }
	        }
	      }

	      // Parents are linked only after every list is read, since a child may be inserted before
	      // its parent's row exists.
	      for (TaskEntry entry : entries) {
	        entry.pushParentIfChanged();
	      }

	      cloudSession = cloudService.batch();
	      sortEntries(); 

	      // Each round applies one head op, which removes at least that op, then picks the
	      // earliest head again, so the loop ends when all queues are empty or a call throws.
	      while(hasPendingChanges()) {
	        processEarliest();
	        updateEarliest();
	      }
	      
	      // Reached only after every op has been applied.
	      saveSyncStamp();
	    } 
	    catch (RemoteException e) {
	      logRemoteError(e);
	      e.printStackTrace();
	    }
	    finally {
	      if (c != null) {
	        c.close();
	      }
	      
	      // Record a stamp just before the first unprocessed operation.
	      if (hasPendingChanges() && 
	          (earliestEntry != null) && 
	          (earliestEntry.pending.size() > 0)) {
	        // For example, a head updatedTime of 5000 stores 4999, so the "_updated_time > ?" query
	        // picks that row up again.
	        newSyncStamp = earliestEntry.pending.get(0).updatedTime - 1;
	        try {
	          saveSyncStamp();
	        } catch (RemoteException e) {
	          e.printStackTrace();
	        }
	      }
	     
	      Log.e(TAG, "delete: " + syncResult.stats.numDeletes +
	      		", update: "+ syncResult.stats.numUpdates +
	      		", insert:" + syncResult.stats.numInserts);
	    }
	  }
}
