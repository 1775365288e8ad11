/*
 * Content provider over the tasks SQLite database that maps URI paths to the tasks, tasklists,
 * accounts and ops tables. Static helpers copy the tasks and time tracker database files to and
 * from a folder on external storage. Writes to tasks and tasklists notify observers of the URI,
 * and task writes also call CalendarPreferences.onTasksChanged. The _ALT paths write the same
 * tables without notifying, and ops writes never notify. Queries register their URI so cursors
 * refresh after notifying writes, applyBatch runs a whole batch in one transaction, and call
 * exposes per-priority task counts.
 */
package org.jalvivik.tasks.sync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.android.calendar.CalendarPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jalvivik.tasks.data.Task;

import unnamed.TimeTrackerDbHelper;

public class TCPcppfree extends ContentProvider {
    /**
     * Base URI whose authority every matcher path below is registered under.
     */
    public static final Uri contentUri = Uri.parse("content://org.jalvivik.cppfree");

	private TasksDbHelper dbHelper;
	/**
	 * Maps a URI path to the int code that each CRUD method switches on. An unmatched URI yields
	 * NO_MATCH and reaches each switch's default, which throws. Code 3 (accounts) is handled only
	 * by query, and codes 11 and 12 cannot be queried.
	 */
	public static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		uriMatcher.addURI(contentUri.getAuthority(), "tasks",1);
		uriMatcher.addURI(contentUri.getAuthority(), "tasklists", 2);
		uriMatcher.addURI(contentUri.getAuthority(), "accounts", 3);
		uriMatcher.addURI(contentUri.getAuthority(), "ops", 5);
		
		// the _ALT uris change the same tables without notifying observers
		uriMatcher.addURI(contentUri.getAuthority(), "tasks_ALT",11);
		uriMatcher.addURI(contentUri.getAuthority(), "tasklists_ALT", 12);
	}
	


    /**
     * Builds the path of the "Calendar++ Backup" folder at the external storage root and creates
     * the folder if it is absent. The result of mkdir is not checked, so a missing folder shows up
     * later as an IOException when copyFile opens its output file.
     */
    private static String getBackupDirectory() {
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Calendar++ Backup");
        file.mkdir();
        return file.getPath();
    }
    // false when the backup could not be written
    public static boolean backupDatabases(Context context) {
        // Each helper is opened only to learn its database file path and is closed again before
        // the files are copied.
        TasksDbHelper tasksHelper = new TasksDbHelper(context);
        TimeTrackerDbHelper trackerHelper = new TimeTrackerDbHelper(context);
        String tasksFileName = tasksHelper.getReadableDatabase().getPath();
        String trackerFileName = trackerHelper.getReadableDatabase().getPath();
        tasksHelper.close();
        trackerHelper.close();
        try {
            // Existing backup files are overwritten. If this copy succeeds and the next one
            // throws, only tasks.db holds the new backup.
            copyFile(tasksFileName,getBackupDirectory()+"/"+"tasks.db");
            copyFile(trackerFileName,getBackupDirectory()+"/"+"time_tracker.db");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Copies 1024-byte chunks until read returns -1 at end of file. try-with-resources closes both
     * streams even when a read or write throws, and the exception then propagates to the caller.
     */
    private static void copyFile(String fromFile, String toFile) throws IOException {
        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }
    public static boolean hasTaskLists(ContentResolver resolver) {
        // Putting LIMIT 1 in the sort order appends it after ORDER BY _id, so at most one row is
        // fetched just to test whether any list exists.
        Cursor c = resolver.query(TaskListsContract.TASKLISTS_URI, new String[]{"_id"}, null, null, "_id LIMIT 1 ");
        // A null cursor is treated as having no lists.
        if(c == null)
            return false;
        if(c.moveToFirst()){
            c.close();
            return true;
        }else{
            c.close();
            return false;
        }
    }
    // false when it failed; neither database is replaced unless both backup copies can be read
    public static boolean restoreDatabases(Context context) {
        TasksDbHelper tasksHelper = new TasksDbHelper(context);
        TimeTrackerDbHelper trackerHelper = new TimeTrackerDbHelper(context);
        String tasksFileName = tasksHelper.getReadableDatabase().getPath();
        String trackerFileName = trackerHelper.getReadableDatabase().getPath();
        tasksHelper.close();
        trackerHelper.close();
        if (!new File(getBackupDirectory()+"/"+"tasks.db").canRead() || !new File(getBackupDirectory()+"/"+"time_tracker.db").canRead())
            return false;
        try {
            // Each backup file is copied over the path its helper reported, with both helpers
            // already closed.
            copyFile(getBackupDirectory()+"/"+"tasks.db", tasksFileName);
            copyFile(getBackupDirectory()+"/"+"time_tracker.db",trackerFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // counts the list's live tasks (not those TaskWriter marks _deleted 2, moved or deleted with
    // their sub-tasks) for priorities 0 to 3, the total goes in the last slot
    public Bundle getListCounts(Bundle extras) {
        // A missing _ID key reads as 0, which gives the counts for list 0.
        long listID = extras.getLong("_ID");
        // The selection ends in "priority = " so each query below can append its digit. live binds
        // _deleted to 0, and the list id is inlined as text. For example, list 7 and priority 2
        // give "... tasklist_id = 7 AND priority = 2".
        String selection = "_deleted = ? AND " + Task.activeSelection + " AND " + "tasklist_id" + " = "+ Long.toString(listID)+" AND "+ "priority"+" = ";
        String[] live = { "0" };
        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        long[] counts = new long[5];
        counts[0] =  DatabaseUtils.queryNumEntries(db,"tasks",selection+0,live);
        counts[1] = DatabaseUtils.queryNumEntries(db,"tasks",selection+1,live);
        counts[2] = DatabaseUtils.queryNumEntries(db,"tasks",selection+2,live);
        counts[3] = DatabaseUtils.queryNumEntries(db,"tasks",selection+3,live);
        // Example: 3, 0, 1 and 2 tasks at priorities 0 to 3 give counts {3, 0, 1, 2, 6}. Tasks
        // with any other priority value are counted nowhere.
        counts[4] =  counts[0] + counts[1] + counts[2] + counts[3];
        // The caller's bundle is changed in place and returned.
        extras.putLongArray("counts",counts);
        return extras;
    }
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The batch's operations go through this provider's insert, update and delete. Those
        // methods get the database from the same helper, so they run inside this transaction.
        SQLiteDatabase db  = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every change in the batch.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if(method.equals("getListCounts"))
            return getListCounts(extras);
        // Any other method name falls to ContentProvider's default, which returns null.
        return super.call(method, arg, extras);
    }

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db  = dbHelper.getWritableDatabase();
		int count = 0;
        // Codes 1 and 2 notify observers of the exact URI passed in. Codes 5, 11 and 12 delete
        // without notifying, and code 3 cannot be deleted. The return value is the number of rows
        // removed.
        switch (uriMatcher.match(uri)) {
	    case 1:
		    count = db.delete("tasks", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri,null);
            CalendarPreferences.onTasksChanged(getContext());
		    break;
	    case 2:
		    count = db.delete("tasklists", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri,null);
		    break;
	    case 5:
		    count = db.delete("ops", selection, selectionArgs);
		    break;
    	case 11:
            CalendarPreferences.onTasksChanged(getContext());
    	    count = db.delete("tasks", selection, selectionArgs);
    	    break;
        case 12:
    	    count = db.delete("tasklists", selection, selectionArgs);
    	    break;
	    default:
		    throw new UnsupportedOperationException("URI " + uri.toString() + " not supported");
        }
		return count;
    }

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db  = dbHelper.getWritableDatabase();
        long _id = -1;
        Uri retUri = null;
        switch (uriMatcher.match(uri)) {
	        case 1:
                CalendarPreferences.onTasksChanged(getContext());
	            // created_time is stamped with the current time in milliseconds only when the
	            // caller did not supply it.
	            if (!initialValues.containsKey("created_time")) {
	                Long now = System.currentTimeMillis();
	                initialValues.put("created_time", now);
	            }
	            // google_id is the null-column hack, so an empty set of values still inserts a
	            // row. The new row id is appended to the contract URI, and insert's -1 on failure
	            // would become the last path segment.
	            _id = db.insert("tasks", "google_id", initialValues);
                getContext().getContentResolver().notifyChange(uri, null);
	            retUri = TasksContract.TASKS_URI.buildUpon().appendPath(String.valueOf(_id)).build();
                break;
	        case 2:
	            _id = db.insert("tasklists", "google_id", initialValues);
                getContext().getContentResolver().notifyChange(uri, null);
	            retUri = TaskListsContract.TASKLISTS_URI.buildUpon().appendPath(String.valueOf(_id)).build();
	
	            break;
	        case 5:
	            _id = db.insert("ops", "google_id", initialValues);
	            retUri = OpsContract.OPS_URI.buildUpon().appendPath(String.valueOf(_id)).build();
	            break;
	        // Same as code 1 but without notifyChange.
	        case 11:
                CalendarPreferences.onTasksChanged(getContext());
	            if (!initialValues.containsKey("created_time")) {
	                Long now = System.currentTimeMillis();
	                initialValues.put("created_time", now);
	            }
	            _id = db.insert("tasks", "google_id", initialValues);
	            retUri = TasksContract.TASKS_URI.buildUpon().appendPath(String.valueOf(_id)).build();
	
	            break;
	        case 12:
	            _id = db.insert("tasklists", "google_id", initialValues);
	            retUri = TaskListsContract.TASKLISTS_URI.buildUpon().appendPath(String.valueOf(_id)).build();
	            break;
	
	        default:
	            throw new UnsupportedOperationException("URI " + uri.toString() + " not supported");
        }
		
		return retUri;
	}

	@Override
    public boolean onCreate() {
	    // Only the helper is created here; the database file is opened on the first get*Database
	    // call.
	    dbHelper = new TasksDbHelper(getContext());
	    return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
	    // The projection maps limit which columns callers may request from each table.
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case 1:
            qb.setTables("tasks");	
            qb.setProjectionMap(TasksContract.PROJECTION_MAP);
            // Tasks default to grouping by list, then position, with _id breaking ties.
            if(sortOrder == null)
                sortOrder = "tasklist_id , position , _id";
            break;

        case 2:
            qb.setTables("tasklists");	
            qb.setProjectionMap(TaskListsContract.PROJECTION_MAP);
        	break;

        case 3:
            qb.setTables("accounts");
            qb.setProjectionMap(AccountsContract.PROJECTION_MAP);
        	break;

        case 5:
            qb.setTables("ops");
            qb.setProjectionMap(OpsContract.PROJECTION_MAP);
    		break;

        default:
            throw new IllegalArgumentException("URI " + uri + " not supported");
        }
        	
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursorRet = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the incoming URI means a notifyChange on that URI, as the notifying write
        // paths issue, tells this cursor its data changed.
        cursorRet.setNotificationUri(getContext().getContentResolver(), uri);
        return cursorRet;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	        String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowUpdated = 0;
		// Same notification split as delete: ops and the _ALT codes update silently, while codes 1
		// and 2 notify. Task updates also call onTasksChanged before writing.
		switch (uriMatcher.match(uri)) {
		case 5:
			rowUpdated = db.update("ops", values, selection, selectionArgs);
			break;
		case 1:
            CalendarPreferences.onTasksChanged(getContext());
			rowUpdated = db.update("tasks", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri,null);
			break;
		case 2:
			rowUpdated = db.update("tasklists", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri,null);
			break;
		case 11:
            CalendarPreferences.onTasksChanged(getContext());
			rowUpdated = db.update("tasks", values, selection, selectionArgs);
			break;
		case 12:
			rowUpdated = db.update("tasklists", values, selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("URI " + uri.toString() + " not supported");
		}
		// Returns the number of rows changed, which is 0 when the selection matches none.
		return rowUpdated;
    }
}
