package org.jalvivik.tasks;

/**
 * Receives a dropped task's id together with the ids of its new parent and previous sibling.
 */
public interface TaskMoveListener
{
   public void onTaskMoved(long taskId, long parentId, long previousId);
}
