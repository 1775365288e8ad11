/*
 * Rebuilds the tree around one task from the content provider: its chain of ancestors under a
 * fresh root, plus its whole subtree. It then passes the root and the task to a DeleteCallback. It
 * can run as an AsyncTask, notifying in onPostExecute, or synchronously through deleteTaskById.
 */
package org.jalvivik.tasks.data;

import android.content.ContentResolver;
import android.os.AsyncTask;

import java.util.Iterator;

public class TaskDeleteTask extends AsyncTask<Long, Void, Void> {
    private Task task;
    private Task parent;
    private ContentResolver resolver;
    private DeleteCallback callback;

    public TaskDeleteTask(ContentResolver resolver, DeleteCallback callback) {
        this.resolver = resolver;
        this.callback = callback;
    }

    private void loadTree(ContentResolver resolver, Task task) {
        Task.loadChildren(resolver, task);
        Iterator<Task> it = task.children.iterator();

        while (it.hasNext()) {
            this.loadTree(resolver, it.next());
        }

    }

    protected void notifyDeleted(Void result) {
        this.callback.onDeleted(this.parent, this.task);
    }

    @Override
    protected Void doInBackground(Long ... params) {
        ContentResolver resolver = this.resolver;
        Task task = Task.loadById(resolver, params[0]);
        if (task != null) {
            Task parent;
            // Loads each ancestor by parent_id and attaches the node below it, climbing until it
            // reaches a task whose parent_id is -1.
            for(parent = task; parent.getParentId() != -1; parent = parent.parent) {
                Task.loadById(resolver, parent.getParentId()).addChild(parent);
            }

            Task root = Task.createRoot();
            root.addChild(parent);
            // parent steps up to the new root, which is what the callback receives.
            parent = parent.parent;
            this.loadTree(resolver, task);
            this.parent = parent;
            this.task = task;
            parent.setDepth(-1);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyDeleted(result);
    }

    /**
     * Runs on the calling thread. If no task matches, the fields keep their previous values, which
     * are null on first use.
     */
    public void deleteTaskById(long taskId) {
        deleteTask(taskId);
        notifyDeleted(null);
    }

    protected Void deleteTask(Long ... params) {
        return doInBackground(params);
    }
}
