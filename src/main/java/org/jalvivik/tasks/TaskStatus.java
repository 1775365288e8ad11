/*
 * Counts status codes 0, 2, 3 and 5 as active; any other value is inactive.
 */
package org.jalvivik.tasks;

public class TaskStatus {
    public static boolean isActiveStatus(int status) {
        return status == 0 || status == 3 || status == 5 || status == 2;
    }
}
