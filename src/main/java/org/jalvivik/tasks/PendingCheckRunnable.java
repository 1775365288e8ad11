/*
 * When run, refreshes the given agenda adapter, but only while its sortMode is -1; otherwise it
 * does nothing.
 */
package org.jalvivik.tasks;

class PendingCheckRunnable implements Runnable
{
   final TaskAgendaAdapter pending;

   PendingCheckRunnable(TaskAgendaAdapter pending)
   {
      this.pending = pending;
   }

   @Override
   public void run()
   {
      if (pending.sortMode == -1)
      {
         pending.refresh();
      }
   }
}
