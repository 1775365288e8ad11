/*
 * On each broadcast it first records a dismissed reminder, then scans every open task with a
 * reminder. Due, active reminders are posted or refreshed, the earliest future one is remembered,
 * and tagged notifications not posted in this pass are cancelled. The pass ends by arming one
 * alarm for that earliest future time, whose broadcast runs the same pass again.
 */
package com.android.calendar.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.HashSet;

import org.jalvivik.cppfree.MainActivity;
import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.sync.TasksContract;

/**
 * Refreshes the task reminder notifications, on the explicit broadcast TaskWriter sends and on the
 * alarms of {@link AlarmScheduler}: a task whose reminder time has come is shown, the others are cancelled. A
 * shown reminder stays active (Task.isReminderActive) until the user clears it, which sets
 * reminder_state -3; TaskWriter re-arms -3 as 5 when the reminder changes.
 */
public class AlertReceiver extends BroadcastReceiver {
	static final String ACTION = "org.jalvivik.tasks.REMINDER";
	private static final String TAG = "task";
	/** The notification icons, by Task.reminderOngoing. */
	public static int[] icons = { R.drawable.reminder_icon_0, R.drawable.reminder_icon_1,
			R.drawable.reminder_icon_2, R.drawable.reminder_icon_3 };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The delete intent built below carries the task id under this key. Any other broadcast
		// lacks it and gives -1.
		long cleared = intent.getLongExtra("cleared", -1);
		if (cleared != -1) {
			ContentValues values = new ContentValues();
			values.put("reminder_state", -3);
			// The write comes before the query, so this pass reads the new state.
			context.getContentResolver().update(TasksContract.TASKS_ALT_URI, values, "_id = ? ",
					new String[] { Long.toString(cleared) });
		}
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(TAG,
					context.getString(R.string.reminders_channel), NotificationManager.IMPORTANCE_HIGH));
		// Holds the ids posted in this pass; any other notification with this tag is cancelled at
		// the end.
		HashSet<Integer> shown = new HashSet<Integer>();
		long now = System.currentTimeMillis();
		// Stays Long.MAX_VALUE when no future reminder exists, and then no alarm is armed.
		long next = Long.MAX_VALUE;
		Cursor cursor = context.getContentResolver().query(TasksContract.TASKS_URI, Task.projection,
				"_deleted = ? AND reminder IS NOT NULL AND completed_time IS NULL", new String[] { "0" }, null);
		while (cursor.moveToNext()) {
			Task task = new Task(cursor);
			long time = AlertService.getAlarmTime(context, task.due, task.reminder);
			if (!task.isReminderActive())
				continue;
			// A reminder not yet due only lowers next. E.g. now 10:00 with reminders at 10:30 and
			// 11:00 arms 10:30, and that later pass arms 11:00. An unset time is Long.MAX_VALUE
			// and never lowers next.
			if (time > now) {
				next = Math.min(next, time);
				continue;
			}
			// The task id serves as the notification id and as the request code of both intents,
			// keeping each task's intents apart.
			int id = (int) task.taskId;
			Intent clear = new Intent(ACTION).setClass(context, AlertReceiver.class).putExtra("cleared", task.taskId);
			// setOnlyAlertOnce keeps the refresh of an already shown reminder from sounding again
			// on later passes.
			manager.notify(TAG, id, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(context, TAG) : new Notification.Builder(context))
					.setSmallIcon(icons[task.reminderOngoing])
					.setOngoing(task.reminderIcon)
					.setContentTitle(task.title)
					.setContentText(task.notes)
					.setWhen(time)
					.setShowWhen(true)
					.setOnlyAlertOnce(true)
					.setContentIntent(PendingIntent.getActivity(context, id,
							new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
					.setDeleteIntent(PendingIntent.getBroadcast(context, id, clear,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.build());
			shown.add(id);
		}
		cursor.close();
		// Removes the reminders of tasks that dropped out, such as completed, deleted or no longer
		// active ones.
		for (StatusBarNotification n : manager.getActiveNotifications())
			if (TAG.equals(n.getTag()) && !shown.contains(n.getId()))
				manager.cancel(TAG, n.getId());
		if (next != Long.MAX_VALUE)
			AlarmScheduler.setAlarm(context, AlarmScheduler.getAlarmManager(context), next);
	}
}
