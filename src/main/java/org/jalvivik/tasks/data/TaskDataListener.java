/*
 * Callbacks through which the loader hands loaded account trees to its host and asks it for ids.
 */
package org.jalvivik.tasks.data;

import java.util.ArrayList;

public interface TaskDataListener {
  public void onAccountsLoaded(ArrayList<TaskAccount> accounts);
  public void onTasksLoaded(ArrayList<TaskAccount> accounts);
  public ArrayList<Long> getTaskIds();
  public long getSelectedId();
}
