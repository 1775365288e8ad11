/*
 * Receives an auth token string, or null when getting one failed.
 */
package org.jalvivik.tasks.sync;

public interface TokenCallback {
	public abstract void onTokenReceived(String token);
}
