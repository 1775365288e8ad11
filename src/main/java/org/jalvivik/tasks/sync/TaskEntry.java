/*
 * Tracks one task through a sync pass: its local row, its cloud copy, the ids on both sides and a
 * queue of pending ops. Ops come from three places: the constructor for a changed row, stored op
 * rows passed to addOp, and cloud changes passed to enqueueCloudTask. SyncEngine sorts the queue
 * and calls applyFirstOp whenever this entry holds the earliest head; each call acts on the head
 * through the Tasks API or the task table and then drops it. Ops still queued behind the head can
 * suppress or cancel it, so the result depends on the whole queue.
 */
package org.jalvivik.tasks.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jalvivik.tasks.data.PendingOperation;
import org.jalvivik.tasks.data.Task;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;

public class TaskEntry {

	final SyncEngine engine;
	/**
	 * Sorted once by sortOps; index 0 is the head that applyFirstOp acts on.
	 */
	ArrayList<PendingOperation> pending;
	/**
	 * Stays -1 until a local row is known; enqueueCloudTask inserts a row while it is still -1.
	 */
	long localId = -1;
	/**
	 * Set only when built from a task row; the type-1 path and pushParentIfChanged both test it
	 * for null.
	 */
	Task localTask;
	String googleId;
	boolean localDeleted;
	long taskListId;
	/**
	 * Cloud copy from the list fetch, replaced by the response of each insert, update or move.
	 */
	com.google.api.services.tasks.model.Task cloudTask;
	
	
    public TaskEntry(SyncEngine engine) {
        this.engine = engine;
        pending = new ArrayList<PendingOperation>(3);
    }

    /**
     * Column 9 holds the list id, 15 the cloud id and 17 the deleted flag. At most one local op is
     * queued: a delete for a flagged row, an update for a row with a cloud id changed after
     * lastSyncStamp, an insert for a row with no cloud id; otherwise none. lastSyncStamp must
     * already be read, as performSync does before loading rows.
     */
    public TaskEntry(SyncEngine engine, Cursor c) {
        this.engine = engine;
        pending = new ArrayList<PendingOperation>(3);

        localTask = new Task(c);
        localId = localTask.taskId;
        taskListId = c.getLong(9);

        if (!c.isNull(15)) {
          googleId = c.getString(15);
        }
        
        localDeleted = c.getInt(17) == 1;

        if (localDeleted) {
          pending.add(PendingOperation.newLocalDeleteOp(localTask));
        } else if ((googleId != null) && (localTask.updatedTime > engine.lastSyncStamp)) {
          pending.add(PendingOperation.newLocalUpdateOp(localTask));
        } else if (googleId == null) {
          pending.add(PendingOperation.newLocalInsertOp(localId, taskListId));
        }
      }
    
    /**
     * Entry for a task seen only in stored ops; no row data is loaded, so localTask stays null.
     */
    public TaskEntry(SyncEngine engine, long localId, String googleId) {
        this.engine = engine;
        pending = new ArrayList<PendingOperation>(3);
        this.localId = localId;
        this.googleId = googleId;
    }
    
    /**
     * Queued ops carry the cloud updated time, so they sort against local ops. A task deleted in
     * the cloud queues the removal of its local row, if any. A row known only from its queued ops
     * takes the cloud content. When there is no local row, the cloud copy is inserted at once,
     * and that is what gives the entry its localId.
     */
    public void enqueueCloudTask(com.google.api.services.tasks.model.Task task, long taskListId) throws RemoteException {
        googleId = task.getId();
        cloudTask = task;
        this.taskListId = taskListId;
        if (SyncEngine.isDeleted(task)) {	
            pending.add(PendingOperation.newCloudDeleteOp(task.getUpdated().getValue()));
        } else if (localTask != null) {
          // Same position and same parent, with the cloud parent mapped to a local id first, means
          // only content changed; anything else queues a move.
          if ((localTask.position.equals(task.getPosition())) &&
            (localTask.getParentId() == engine.findIdByGoogleId(cloudTask.getParent()))) {
            pending.add(PendingOperation.newCloudUpdateOp(task.getUpdated().getValue()));
          } else {
            pending.add(PendingOperation.newCloudMoveOp(task.getUpdated().getValue()));
          }
        } else if (localId != -1) {
          // A task known only from its queued ops already has a row, so it gets an update op
          // rather than an insert.
          pending.add(PendingOperation.newCloudUpdateOp(task.getUpdated().getValue()));
        } else {
          // No op is queued on this path: the row is written at once, its id is the last segment
          // of the returned URI, and its parent is linked later by pushParentIfChanged.
          Uri uri = engine.provider.insert(TasksContract.TASKS_URI, toContentValues());
          localId = Long.parseLong(uri.getLastPathSegment());
          engine.syncResult.stats.numInserts++;
          engine.syncResult.stats.numEntries++;
        }
      }
    
    /**
     * Acts only on entries with a cloud copy and no loaded local task: those inserted from the
     * cloud in this pass and rows known only from their queued ops. It must run after all inserts
     * so the parent's row exists.
     */
    public void pushParentIfChanged() throws RemoteException {
        if ((localTask == null) && (cloudTask != null)) {
          if (cloudTask.getParent() != null) {
            ContentValues values = new ContentValues();
            // -2 is stored when the parent has no local row.
            values.put("parent_id", engine.findIdByGoogleId(cloudTask.getParent()));
            engine.provider.update(TasksContract.TASKS_URI, values, 
                "google_id = ? ", 
                new String[] { cloudTask.getId() });
            engine.syncResult.stats.numUpdates++;
            engine.syncResult.stats.numEntries++;
          }
        }
      }
    
    /**
     * Every path either reaches the removeHead at the end or empties the queue through
     * removeAllOps, so each call shrinks the queue. If a call throws, the head stays queued and
     * SyncEngine saves a stamp just below it.
     */
    final void applyFirstOp() throws RemoteException, IOException {
        PendingOperation op = pending.get(0);
		switch(op.opType) {
		case 1:
			// Type 1 uploads a row that has no cloud id yet; without a loaded row there is nothing
			// to send.
			if (localTask == null) 
				break;
			
			boolean hasMove = hasOpAfterHead(1);
			// An updatedTime-0 op is skipped when another type-1 op follows it; the later op does the
			// upload.
			if ((googleId != null) || ((op.updatedTime == 0) && (hasMove))) {
				break;
			}
			
			// insert into cloud
			String listGoogleId = engine.findListGoogleId(taskListId);
			if (listGoogleId == null)
				break;
			
			// Parent and previous sibling are sent as cloud ids; negative local ids send none.
			Tasks.TasksOperations.Insert insertRequest = engine.cloudService.tasks().insert(listGoogleId, buildCloudTask(op.updatedTime));
			insertRequest.setParent(engine.findGoogleIdById(op.parentId));
			insertRequest.setPrevious(engine.findGoogleIdById(op.previousId));
			try { 
				cloudTask = insertRequest.execute();
			}
			catch(IOException ex) {
				Log.e("PE","What the fuck!!");
				// After an IOException the insert is retried once with neither parent nor
				// previous; a second failure propagates.
				insertRequest.setParent(null);
				insertRequest.setPrevious(null);
				cloudTask = insertRequest.execute();
			}
			googleId = cloudTask.getId();
			// Queued type-11 ops are dropped, as the insert already carried the row's content; the
			// server's position, parent and updated time are then written back to the row.
			this.removeOps(11);
			this.updateLocalFields();
	            
			Log.e(SyncEngine.TAG, "inserted into cloud " + localTask.title);	
			engine.syncResult.stats.numInserts++;
			engine.syncResult.stats.numEntries++;
			break;
		case 3:
			// Only the last queued type-3 op sends the clear call, so repeated ops cost one
			// request.
			if (!this.hasOpAfterHead(op.opType) ) {
				String gid = engine.findListGoogleId(op.listId);
				if (gid != null)
					engine.cloudService.tasks().clear(gid).execute();
			}
			break;
		case 11:
			// A queued type -2 op deletes the task, so no update is sent.
			if (this.hasOp(-2))
				break;
			
			
			// A type-11 op and a type-12 op with the same updatedTime cancel out. The type-12 op is
			// removed and nothing is uploaded.
			if ((pending.size() >= 2) && 
					(pending.get(1).updatedTime == op.updatedTime) &&
							(pending.get(1).opType == 12)) {
			
				pending.remove(1);
				Log.e(SyncEngine.TAG, "update ...");
				break;
			}
			
			// A type-12 op anywhere in the queue also blocks the upload, and case 12 is blocked by
			// a queued 11, so the later of the two wins. With 11 at 100 and 12 at 200, the 11 is
			// dropped without upload; when the 12 becomes head no 11 remains, and the cloud
			// content is written to the row.
			if (!this.hasOp(12)) {
				// The whole task is rebuilt from the row and sent; the response is stored back, so
				// the row takes the server's updated time.
				cloudTask = engine.cloudService.tasks().update(engine.findListGoogleId(taskListId), googleId,
		                buildPatchTask()).execute();
              updateLocalRow();

              Log.e(SyncEngine.TAG, "updated cloud content" + localTask.title
                  + op.updatedTime +
                  "returned updated time  is " + cloudTask.getUpdated().getValue());
              engine.syncResult.stats.numUpdates++;
              engine.syncResult.stats.numEntries++;
			}

			break;
		case 2:
			// The move needs a cloud id and goes ahead unless a type-13 op is queued, though a
			// queued type -2 op lets it through.
			if((googleId != null) && (!hasOp(13) || hasOp(-2))) {
				listGoogleId = engine.findListGoogleId(taskListId);
				if (listGoogleId != null) {
					Tasks.TasksOperations.Move moveRequest = engine.cloudService.tasks().move(listGoogleId, googleId);
					moveRequest.setParent(engine.findGoogleIdById(op.parentId));
					moveRequest.setPrevious(engine.findGoogleIdById(op.previousId));
					try { 
						cloudTask = moveRequest.execute();
					}
					catch(HttpResponseException ex) {
						// Only a move the server refuses (400, 404) is given up. Any other failure
						// ends the pass, and the stored op is sent again by the next sync.
						if ((ex.getStatusCode() != 400) && (ex.getStatusCode() != 404))
							throw ex;
						Log.e("PE","What the fuck!!");
					}
					
					// Parent, position and updated time are copied from cloudTask into the row.
					if (cloudTask != null)
						updateLocalPosition();
		
					Log.e(SyncEngine.TAG, "performed a move");
		
					engine.syncResult.stats.numUpdates++;
					engine.syncResult.stats.numEntries++;
				}
			}
			break;
		case -2:
		case 0:
			// Types 0 and -2 delete the cloud copy when the task has a cloud id and its list is
			// known, then continue into the local delete.
			if (googleId != null) {
				String listId = engine.findListGoogleId(taskListId);
				if (listId != null)
            		engine.cloudService.tasks().delete(listId, 
            			googleId).execute();
				Log.e(SyncEngine.TAG, "deleted cloud");
            }
			// fall through to remove the local row
		case 14:
            // Type 14 starts here. The row is deleted by localId and every queued op goes with it,
            // stored rows included, so the removeHead at the end is skipped.
            engine.provider.delete(
                TasksContract.TASKS_URI, 
                "_id = ? ",
                new String[] { Long.toString(localId) });
            engine.syncResult.stats.numDeletes++;
            engine.syncResult.stats.numEntries++;
            Log.e(SyncEngine.TAG, "deleted local for server is deleted");
            localTask = null;
            cloudTask = null;
            this.removeAllOps();
            break;
          case 12:
            // Cloud content is written only when no delete and no local update is queued.
            if (!hasOp(-2) && !hasOp(11)) {
              updateLocalRow();
              engine.syncResult.stats.numUpdates++;
              engine.syncResult.stats.numEntries++;
              Log.e(SyncEngine.TAG, "updated local for server content changed" + op.updatedTime);
            }
            break;
          case 13:
            // Position, parent and content come from the cloud unless a type -2 delete is queued.
            if (!hasOp(-2)) {
              updateLocalPosition();
              updateLocalRow();
              engine.syncResult.stats.numUpdates++;
              engine.syncResult.stats.numEntries++;
              Log.e(SyncEngine.TAG, "updated local for the entire is updated");
            }
            break;
		// Unknown types are only removed.
		default:
			break;
		}
		// The guard covers the delete paths, which have already emptied the queue.
		if (pending.size() > 0) this.removeHead(op);
    }
    
    private void updateLocalFields() throws RemoteException {
        updateLocalPosition();
        updateLocalRow();
      }

      /**
       * Null due and completed times clear their columns, while a null hidden flag leaves that
       * column as it is; _updated_time takes the cloud updated time.
       */
      private void updateLocalRow() throws RemoteException {
        ContentValues values = new ContentValues();
        values.put("google_id", cloudTask.getId());
        values.put("title", cloudTask.getTitle());
        values.put("notes", cloudTask.getNotes());

        if (cloudTask.getDue() == null) {
          values.putNull("due");
        } else {
          values.put("due", cloudTask.getDue().getValue());
        }

        if (cloudTask.getCompleted() == null) {
          values.putNull("completed_time");
        } else {
          values.put("completed_time", cloudTask.getCompleted().getValue());
        }
        
        if (cloudTask.getHidden() != null) {
          values.put("hidden", SyncEngine.isHidden(cloudTask));
        }

        Log.e(SyncEngine.TAG, "is there a timezone shift?? " + cloudTask.getUpdated().getTimeZoneShift());
        values.put("_updated_time", cloudTask.getUpdated().getValue());

        engine.provider.update(
            TasksContract.TASKS_URI,
            values,
            "_id = ?",
            new String[] { Long.toString(localId) });
      }

      /**
       * A null cloud parent stores -1 and a parent without a row stores -2.
       */
      private void updateLocalPosition() throws RemoteException {
        ContentValues values = new ContentValues();
        values.put("parent_id", engine.findIdByGoogleId(cloudTask.getParent()));
        values.put("position", cloudTask.getPosition());
        values.put("_updated_time", cloudTask.getUpdated().getValue());
        engine.provider.update(
            TasksContract.TASKS_URI,
            values,
            "_id = ?",
            new String[] { Long.toString(localId) });
      }
    
    private void removeAllOps() throws RemoteException {
        while(pending.size() > 0) {
            removeHead(pending.get(0));
        }
    }

	/**
	 * Full row for a task first seen in the cloud, with list id and position; parent_id is filled
	 * later by pushParentIfChanged.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
	    values.put("google_id", cloudTask.getId());
	    values.put("tasklist_id", taskListId);
	    values.put("position", cloudTask.getPosition());
	    values.put("title", cloudTask.getTitle());
	    values.put("notes", cloudTask.getNotes());
	    
	    if (cloudTask.getDue() != null) {
	    	values.put("due", cloudTask.getDue().getValue());
	    }
	    else {
	    	values.putNull("due");
	    }
	    if (cloudTask.getCompleted() != null) {
	    	values.put("completed_time", cloudTask.getCompleted().getValue());
	    }
	    else {
	    	values.putNull("completed_time");
	    }

	    if (cloudTask.getHidden() != null) values.put("hidden", SyncEngine.isHidden(cloudTask));
	    values.put("_updated_time", cloudTask.getUpdated().getValue());
		return values;
	}
	
    /**
     * Starts at index 1, so the head's own type does not count.
     */
    private boolean hasOpAfterHead(int opType) {
        boolean result = false;
       
        for(int i = 1; i < pending.size(); i++) {
            if(pending.get(i).opType == opType) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    private boolean hasOp(int opType) {
        boolean result = false;
        for(int i = 0; i < pending.size(); i++)
        {
            if (pending.get(i).opType == opType) {
                result = true; break;
            }
        }
        return result;
    }

	/**
	 * Stepping i back after a removal re-checks the element that shifted into that index: for
	 * types [11, 11, 2] both 11s go and [2] remains.
	 */
	private void removeOps(int opType) {
		for(int i = 0; i < pending.size(); i++) {
			if (pending.get(i).opType == opType) {
				pending.remove(i);
				i --;
			}
		}
	}
	
	/**
	 * Data.NULL_DATE_TIME is written by the client library as an explicit JSON null, so the server
	 * clears a due or completed time the row no longer has. The updated time is now rounded down
	 * to whole seconds: 12345678 becomes 12345000.
	 */
	private com.google.api.services.tasks.model.Task buildCloudTask(long timeStamp) {
	    com.google.api.services.tasks.model.Task task = new com.google.api.services.tasks.model.Task();
	    DateTime timeStampDisplay;

	    task.setDeleted(false);
	    task.setKind("task#task");
	    task.setTitle(localTask.title);
	    task.setNotes(localTask.notes);

	    if (localTask.isCompleted()) {
	      timeStampDisplay =  new DateTime(localTask.completedTime, 0);
	      task.setCompleted(timeStampDisplay);
	      task.setStatus("completed");
	    } else {
	      task.setStatus("needsAction");
	      // Fields are given Data.NULL_DATE_TIME rather than being left unset.
	      task.setCompleted(Data.NULL_DATE_TIME);
	    }

	    if (localTask.hasDue()) {
	      timeStampDisplay = new DateTime(localTask.due, 0);
	      task.setDue(timeStampDisplay);
	    } else {
	      task.setDue(Data.NULL_DATE_TIME);
	    }

	    timeStampDisplay = new DateTime((System.currentTimeMillis() / 1000) * 1000, 0);
	    task.setUpdated(timeStampDisplay);
	    return task;
	  }

	/**
	 * The op's stored row is deleted only when rowId is non-negative, then index 0 is dropped, so
	 * callers must pass the current head.
	 */
	private void removeHead(PendingOperation op) throws RemoteException {
		if (op.rowId >= 0) engine.provider.delete(OpsContract.OPS_URI,
				"_id = ? ", new String[] { Long.toString(op.rowId) });
		pending.remove(0);
	}

	/**
	 * Same content as an insert, plus the cloud id that the update targets.
	 */
	private com.google.api.services.tasks.model.Task buildPatchTask() {
		com.google.api.services.tasks.model.Task task = this.buildCloudTask(localTask.updatedTime);
		task.setId(googleId);
		return task;
	}

	public void addOp(PendingOperation row) {
		this.pending.add(row);	
	}

	/**
	 * Type-0 ops go first and the rest follow by ascending updatedTime.
	 */
	public void sortOps() {
		Collections.sort(pending, new EntryComparator(this));
	}
}
