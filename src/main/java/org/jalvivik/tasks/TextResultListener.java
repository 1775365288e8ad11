/*
 * Receives one string result, such as the export text.
 */
package org.jalvivik.tasks;

public interface TextResultListener
{
	void onTextResult(String value);
}
