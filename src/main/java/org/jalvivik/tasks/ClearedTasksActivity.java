/*
 * Shows a list of completed tasks. onCreate inflates a ListView, builds a TaskAdapter over it with
 * this activity as its editor, and starts the task-list loader. The activity keeps the list and
 * the adapter only when they are handed in through onViewSelected with type 4 and
 * onAdapterItemSelected with type 2. A finished task load starts the completed-tasks loader, and
 * loaded accounts are pushed into the adapter. A checkbox change passes the task's collected items
 * to TaskWriter, and a row tap opens TasksEditActivity for that task.
 */
package org.jalvivik.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataListener;
import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.tasks.data.TaskWriter;

public class ClearedTasksActivity extends Activity implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TaskDataListener,
        TaskEditorView {
    private ListView taskList;
    private TaskAdapter adapter;
    private TaskDataLoader loader;
    private TaskWriter updater;

    @Override
    public void onViewSelected(View view, int viewType) {
        switch (viewType) {
        case 4:
            // Row clicks reach onItemClick only once the list view has been handed over here.
            taskList = (ListView) view;
            taskList.setOnItemClickListener(this);
            break;
        default:

        }
    }

    @Override
    public void onAdapterItemSelected(Adapter adapter, int adapterType) {
        switch (adapterType) {
        case 2:
            // This is the only place the adapter field is set; onAccountsLoaded dereferences it,
            // so this call must come first.
            this.adapter = (TaskAdapter) adapter;
            break;
        }
    }

    @Override
    public void onObjectSelected(Object object, int selectionType) {
    }

    @Override
    public void onAccountsLoaded(ArrayList<TaskAccount> accounts) {
        adapter.setTasks(accounts, -1);
    }

    @Override
    public void onTasksLoaded(ArrayList<TaskAccount> accounts) {
        // A finished task-list load chains into the completed-tasks load on the same loader
        // object.
        loader.startLoader(TaskDataLoader.LOADER_TASKS_COMPLETED);
    }

    @Override
    public void addTask(Task task) {
    }

    @Override
    public void onTaskChanged(Task task) {
    }

    @Override
    public void updateTask(Task task, Task original) {
    }

    @Override
    public void deleteTask(Task task) {
    }

    @Override
    public void setTaskPriority(Task task, int priority) {
    }

    @Override
    public void onCloseRequested() {
    }

    @Override
    public ArrayList<Long> getTaskIds() {
        return null;
    }

    @Override
    public long getSelectedId() {
        return 0;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // The task is found from the button itself. The new checked state is not read, and the
        // last two arguments are false and true for every change.
        Task task = TaskAdapter.taskOf(buttonView);
        updater.updateTasksCompletion(
                task.collectScheduled(false, -1), false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent because the list itself becomes the whole content view.
        ListView tasks = (ListView) li.inflate(R.layout.ay_list, null);
        // The new adapter is not stored from this expression; the field is filled only through
        // onAdapterItemSelected.
        new TaskAdapter(tasks, this, 1000000000, li, this);
        loader = new TaskDataLoader(this, this);
        setContentView(tasks);
        loader.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
        // The writer is created after loading starts, still within onCreate; onCheckedChanged
        // relies on it.
        updater = new TaskWriter(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long rowId) {
        // Only rows that are task views open the editor; any other row tap does nothing.
        if (TaskAdapter.isTaskView(view)) {
            Task task = TaskAdapter.taskOf(view);
            Intent intent = new Intent(this, TasksEditActivity.class);
            // The editor receives the task id under the extra key "id".
            intent.putExtra("id", task.taskId);
            this.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home returns through CalendarPreferences, and finish() removes this screen from the
            // back stack.
            CalendarPreferences.returnToHome(this);
            finish();
            return true;
        }
        // Any other menu item is left unhandled.
        return false;
    }

}
