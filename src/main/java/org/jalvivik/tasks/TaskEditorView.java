/*
 * Extends the editor listener with callbacks for view, adapter-item and object selection, priority
 * and task changes, plus access to the host activity.
 */
package org.jalvivik.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;

import org.jalvivik.tasks.data.Task;

public interface TaskEditorView extends TaskEditListener {

    public void onViewSelected(View view, int position);

    public void onAdapterItemSelected(Adapter adapter, int position);

    public void onObjectSelected(Object data, int position);

    public void setTaskPriority(Task task, int priority);

    public void onTaskChanged(Task task);

    public Activity getActivity();
}
