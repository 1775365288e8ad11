/*
 * Describes the ops content URI and its columns. The projection array fixes the column order of
 * cursors built from it. The map sends each projected name to itself, so names pass through
 * without renaming.
 */
package org.jalvivik.tasks.sync;

import android.net.Uri;

import java.util.HashMap;

public class OpsContract {
    
    /**
     * TaskListEntry drops all of a list's pending ops through this URI, using a tasklist_id
     * selection.
     */
    public static final Uri OPS_URI =
            TCPcppfree.contentUri.buildUpon().appendPath("ops").build();
    
    public static final String[] PROJECTION = {
    	"_id",
    	"task_id",
    	"op",
    	"parent_id",
    	"previous_id",
        "_updated_time",
        "tasklist_id"
    };

    /**
     * All seven projected columns appear here, each as its own key and value.
     */
    public static final HashMap<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("task_id", "task_id");
        PROJECTION_MAP.put("previous_id", "previous_id");
        PROJECTION_MAP.put("parent_id", "parent_id");
        PROJECTION_MAP.put("op", "op");
        PROJECTION_MAP.put("_updated_time", "_updated_time");
        PROJECTION_MAP.put("tasklist_id", "tasklist_id");
    } 
}
