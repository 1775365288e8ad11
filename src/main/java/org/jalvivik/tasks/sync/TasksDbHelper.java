/*
 * Creates and migrates the SQLite store behind the sync contracts: tables for task lists, tasks
 * and queued ops, plus an accounts view. A fresh install runs onCreate at the current schema. An
 * older database runs onUpgrade, whose steps are cumulative guards on oldVersion. Each install
 * therefore applies only the steps it lacks, in ascending order.
 */
package org.jalvivik.tasks.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A Helper class to manage database creation and version management.
 *
 */
public class TasksDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
	 * each schema change needs its own guard there and its column here in onCreate.
	 */
	public static final int DATABASE_VERSION = 26;

	public static final String DATABASE_NAME = "tasks.db";

	public TasksDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _sync_state defaults to -3, the value TaskListEntry writes when a list matches the
		// cloud. In that code -1 marks a list still to be inserted remotely and -2 one to be
		// deleted remotely.
		db.execSQL("CREATE TABLE tasklists ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT NOT NULL,"
				+ " account TEXT NOT NULL,"
                + " is_defalut INTEGER NOT NULL DEFAULT 0,"
                + " my_order INTEGER NOT NULL DEFAULT 10000000,"
                + " google_id TEXT,"
                + " _updated_time INTEGER NOT NULL,"
                + " _sync_state INTEGER NOT NULL DEFAULT -3,"
                + " _synced INTEGER NOT NULL DEFAULT 1,"
                + " _last_sync_stamp INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_id) ON CONFLICT REPLACE "
				+ " ) ");
		
		// Columns that later upgrades add (rrule, priority, reminder_icon, reminder_ongoing) are
		// declared here directly, so a fresh install ends with the same columns as an upgraded
		// one.
		db.execSQL("CREATE TABLE tasks ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT,"
				+ " notes TEXT,"
				+ " completed_time INTEGER,"
				+ " due INTEGER,"
                + " reminder INTEGER,"
                + " reminder_state INTEGER"
				+ " INTEGER NOT NULL DEFAULT 0,"
				+ " parent_id INTEGER NOT NULL DEFAULT -1 ,"
				+ " position TEXT,"
				+ " tasklist_id INTEGER NOT NULL REFERENCES tasklists (_id) ON DELETE CASCADE,"
                + " _updated_time INTEGER NOT NULL,"
                + " google_id TEXT,"
                + " hidden INTEGER NOT NULL DEFAULT 0,"
                + " _deleted INTEGER NOT NULL DEFAULT 0,"
                + " created_time INTEGER NOT NULL DEFAULT 0,"
                + " rrule TEXT,"
                + " priority INTEGER NOT NULL DEFAULT 0,"
                + " reminder_ongoing INTEGER NOT NULL DEFAULT 0,"
                + " reminder_icon INTEGER NOT NULL DEFAULT 0,"
                + " UNIQUE (_id) ON CONFLICT REPLACE "
				+ " ) ");
		
		// Ops carry tasklist_id so that TaskListEntry can drop all queued ops of a list with one
		// delete.
		db.execSQL("CREATE TABLE ops ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " task_id INTEGER NOT NULL ,"
				+ " op INTEGER NOT NULL,"
				+ " parent_id INTEGER NOT NULL DEFAULT -1,"
				+ " previous_id INTEGER NOT NULL DEFAULT -1,"
                + " _updated_time INTEGER NOT NULL DEFAULT -1,"
                + " tasklist_id INTEGER NOT NULL REFERENCES tasklists (_id) ON DELETE CASCADE,"
                + " UNIQUE (_id) ON CONFLICT REPLACE "
                + " ) ");
		
        // The view gives one row per distinct account, using the largest tasklists _id as its id.
        // An account leaves the view once its last list is deleted.
        db.execSQL("CREATE VIEW accounts"
                + " AS SELECT MAX( _id ) AS _ID, " 
                + "account"
                + " FROM tasklists GROUP BY account");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows receive the column defaults, so old lists count as synced with a zero
        // stamp.
        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE tasklists"
                    + " ADD COLUMN _synced"
                    +  " INTEGER NOT NULL DEFAULT 1");
            db.execSQL("ALTER TABLE tasklists"
                    + " ADD COLUMN _last_sync_stamp"
                    +  " INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 20) {
            db.execSQL("ALTER TABLE tasks" 
            		+ " ADD COLUMN rrule TEXT ");
        }
        if (oldVersion < 21) {
            db.execSQL("ALTER TABLE tasks" 
            		+ " ADD COLUMN priority" 
            		+ " INTEGER NOT NULL DEFAULT 0 ");
        }
        // For example, a task stored with priority 5 becomes 3, while rows at 3 or below are left
        // untouched.
        if (oldVersion < 25) { // cap priorities above 3
        	ContentValues val = new ContentValues();
        	val.put("priority", 3);
        	db.update("tasks", val, "priority > 3", null );
        }
        // Each ALTER TABLE here adds one column, so the two new reminder flags take two
        // statements.
        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE tasks" 
            		+ " ADD COLUMN reminder_icon"
            		+ " INTEGER NOT NULL DEFAULT 0 ");
            db.execSQL("ALTER TABLE tasks" 
            		+ " ADD COLUMN reminder_ongoing"
            		+ " INTEGER NOT NULL DEFAULT 0 ");
        }
	}
}
