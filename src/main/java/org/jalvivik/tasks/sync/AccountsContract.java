/*
 * Names the accounts content URI, one path segment added to the shared base URI, and a map that
 * passes its _id and account columns through unchanged.
 */
package org.jalvivik.tasks.sync;

import android.net.Uri;

import java.util.HashMap;

public class AccountsContract {

	public static final Uri ACCOUNTS_URI = TCPcppfree.contentUri.buildUpon()
			.appendPath("accounts").build();
	
	public static final HashMap<String, String> PROJECTION_MAP;
    
    static {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("account", "account");
    }
}
