/*
 * Receives the parent node and the task that a TaskDeleteTask has loaded.
 */
package org.jalvivik.tasks.data;

public interface DeleteCallback {
    void onDeleted(Task parent, Task deletedTask);
}
