package org.jalvivik.tasks.data;

import java.util.ArrayList;

/**
 * TaskDataLoader calls back through this interface. A null from getTaskIds means all task lists
 * are loaded.
 */
public interface TaskDataListener {
  public void onAccountsLoaded(ArrayList<Account2> accounts);
  public void onTasksLoaded(ArrayList<Account2> accounts);
  public ArrayList<Long> getTaskIds();
  public long getSelectedId();
}
