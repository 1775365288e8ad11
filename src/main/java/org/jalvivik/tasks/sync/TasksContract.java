/*
 * Holds the tasks content URIs, the ordered column projection for task cursors and an identity map
 * over the same names. The tasks table itself is created and migrated in TasksDbHelper.
 */
package org.jalvivik.tasks.sync;

import android.net.Uri;

import java.util.HashMap;

public class TasksContract {

    /**
     * TaskListEntry removes every task of a deleted list through this URI, with a tasklist_id
     * selection.
     */
    public static final Uri TASKS_URI =
            TCPcppfree.contentUri.buildUpon().appendPath("tasks").build();
    public static final Uri TASKS_ALT_URI =
            TCPcppfree.contentUri.buildUpon().appendPath("tasks_ALT").build();
    
    /**
     * Cursor column order follows this array, not the table. rrule, priority and the reminder
     * flags sit mid-array even though upgrades append those columns at the end of the table.
     */
    public static final String[] PROJECTION = {
        "_id",
        "title",
        "notes",
        "completed_time",
        "due",
        "reminder",
        "reminder_state",
        "parent_id",
        "position",
        "tasklist_id",
        "_updated_time",
        "rrule",
        "priority",
        "reminder_ongoing",
        "reminder_icon",
        "google_id",
        "hidden",
        "_deleted",
        "created_time"

    };

    /**
     * All nineteen projected names map to themselves; a name added to the projection needs a
     * matching entry here.
     */
    public static final HashMap<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("google_id", "google_id");
        PROJECTION_MAP.put("title", "title");
        PROJECTION_MAP.put("parent_id", "parent_id");
        PROJECTION_MAP.put("tasklist_id", "tasklist_id");
        PROJECTION_MAP.put("position", "position");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("due", "due");
        PROJECTION_MAP.put("reminder", "reminder");
        PROJECTION_MAP.put("reminder_state", "reminder_state");
        PROJECTION_MAP.put("completed_time", "completed_time");
        PROJECTION_MAP.put("hidden", "hidden");
        PROJECTION_MAP.put("priority",  "priority");
        PROJECTION_MAP.put("_updated_time", "_updated_time");
        PROJECTION_MAP.put("_deleted", "_deleted");
        PROJECTION_MAP.put("created_time", "created_time");
        PROJECTION_MAP.put("rrule", "rrule");
        PROJECTION_MAP.put("reminder_ongoing", "reminder_ongoing");
        PROJECTION_MAP.put("reminder_icon", "reminder_icon");
    } 
}
