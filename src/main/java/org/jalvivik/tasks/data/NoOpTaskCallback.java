/*
 * Insert callback whose onTaskReady does nothing; insertTask uses it when given null.
 */
package org.jalvivik.tasks.data;

class NoOpTaskCallback extends TaskInsertCallback {

    NoOpTaskCallback(TaskWriter owner) {
        super(owner);
    }

    @Override
    public void onTaskReady(Task task) {

    }
}
