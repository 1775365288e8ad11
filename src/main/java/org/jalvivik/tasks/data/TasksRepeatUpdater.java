/*
 * Broadcast receiver that rolls recurring tasks forward once a day. It queries undeleted tasks
 * with a recurrence rule that are due before the start of today in UTC, computes each one's next
 * recurrence and writes the change back. It then sets an alarm that sends the same broadcast at
 * the start of the next day.
 */
package org.jalvivik.tasks.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.tasks.sync.TasksContract;

public class TasksRepeatUpdater extends BroadcastReceiver implements DeleteCallback {
  private TaskWriter syncHelper;

  /**
   * Relies on syncHelper, which onReceive creates, so it works only for deletes started during a
   * receive.
   */
  @Override
  public void onDeleted(Task parent, Task taskDeleted) {
    syncHelper.updateTasksCompletion(taskDeleted.flattenTree(), false, true);
  }
  private static final String[] projection = new String[] {
    "_id", "due",
    "rrule", "completed_time"
  };
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("PE", "recieved intent" + intent.toString());
     syncHelper = new TaskWriter(context);
    ContentResolver providerClient = context.getContentResolver();
    
    Time time = new Time(Time.TIMEZONE_UTC);
    
    int julianDay = CalendarPreferences.getTodayJulianDay(context);
    time.setJulianDay(julianDay);
    Cursor cursor = providerClient.query(TasksContract.TASKS_URI, 
            projection, "rrule IS NOT NULL AND _deleted = 0 AND due < ? " , 
            new String[] {Long.toString(time.toMillis(
                                                    false /* use isDst? */))}, 
                                                    null);
    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        // Column indexes follow the projection: 0 is the id, 1 the due time, 2 the rrule and 3 the
        // completed time.
        String recurrence = cursor.getString(2);
        long due = cursor.getLong(1);
        long id = cursor.getLong(0);
        long nextQuickMatch = Task.nextRecurrence(recurrence, julianDay, due);
        boolean completed = !cursor.isNull(3);
        ContentValues newValue = new ContentValues();
        // A task already due on its next recurrence is left unchanged.
        if (due == nextQuickMatch) {
          // do nothing.
        } else {
          // An uncompleted task only has its reminder state reset; a completed one gets the next
          // due time and is passed to the delete task.
          if (!completed) {
            newValue.put("reminder_state", 0);
          } else {
            newValue.put("due", nextQuickMatch);
            TaskDeleteTask task = new TaskDeleteTask(providerClient, this);
            task.deleteTaskById(id);
          }
          providerClient.update(TasksContract.TASKS_URI, newValue, "_id = ? ", 
              new String[] {Long.toString(id)});
        }
        cursor.moveToNext();
        
      }
      
    }
    cursor.close();
    // Reset the time zone of this object back to current phone settings.
    time.timezone = CalendarPreferences.getTimeZone(context, null);
    time.setJulianDay(julianDay + 1);
    Intent i = new Intent("org.jalvivik.tasks.data.NDCM_QM").setClass(context, TasksRepeatUpdater.class);
    // The same intent gives the same PendingIntent, so each run replaces the previous alarm
    // instead of adding one; RTC does not wake the device.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
      context, 0, i, PendingIntent.FLAG_IMMUTABLE);
    AlarmManager nextDayRun = (AlarmManager)context.getSystemService(
      Context.ALARM_SERVICE); 
    nextDayRun.set(AlarmManager.RTC, time.toMillis(false), pendingIntent);
  }
  

}
