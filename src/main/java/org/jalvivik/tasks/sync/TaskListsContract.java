/*
 * Gathers the task list table's two content URIs, its ordered projection and an identity column
 * map. TaskListEntry uses the main URI to update and delete rows by _id. It reads its cursors by
 * position against this projection.
 */
package org.jalvivik.tasks.sync;

import android.net.Uri;

import java.util.HashMap;

public class TaskListsContract {

    /**
     * Updates and deletes in TaskListEntry pass a "_id = ?" selection with the row id as the
     * single argument.
     */
    public static final Uri TASKLISTS_URI = TCPcppfree.contentUri.buildUpon().appendPath("tasklists").build();
	public static final Uri TASKLISTS_ALT_URI 
		= TCPcppfree.contentUri.buildUpon().appendPath("tasklists_ALT").build();
    
    /**
     * Index order matters: TaskListEntry reads positions 3, 5, 6 and 7 of a cursor using this
     * projection.
     */
    public static final String[] PROJECTION = {
        "_id",
        "title",
        "account",
        "is_defalut",
        "my_order",
        "google_id",
        "_updated_time",
        "_sync_state",
        "_synced",
        "_last_sync_stamp"
    };

    /**
     * All ten projected columns are mapped, each to itself, so any of them can be requested by
     * name.
     */
    public static final HashMap<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("google_id", "google_id");
        PROJECTION_MAP.put("title", "title");
        PROJECTION_MAP.put("account", "account");
        PROJECTION_MAP.put("is_defalut", "is_defalut");
        PROJECTION_MAP.put("_updated_time", "_updated_time");
        PROJECTION_MAP.put("_sync_state", "_sync_state");
        PROJECTION_MAP.put("_synced", "_synced");
        PROJECTION_MAP.put("_last_sync_stamp", "_last_sync_stamp");
        PROJECTION_MAP.put("my_order", "my_order");

    }
}
