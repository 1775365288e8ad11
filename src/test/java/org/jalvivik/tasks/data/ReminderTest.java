/*
 * Drives reminders end to end under Robolectric. Writing a task with a reminder schedules an
 * alarm, and firing that alarm posts a notification tagged "task" under the task id. Completing
 * the task or dismissing the notification then changes what is shown or stored. The last test pins
 * down how AlertService.getAlarmTime turns a UTC-midnight due day and a wall-clock reminder into
 * an alarm instant.
 */
package org.jalvivik.tasks.data;

import static org.jalvivik.tasks.data.Rows.drain;
import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.rows;
import static org.jalvivik.tasks.data.Rows.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.calendar.alerts.AlertReceiver;
import com.android.calendar.alerts.AlertService;

import java.util.TimeZone;

import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** D3: a reminder is scheduled when its task is written, and at its time a notification shows the task. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void scheduledThenShownThenCancelled() {
		long l = list("a@example.com", "Work");
		// The time is cut to whole seconds and set one hour back, so the reminder is already due
		// and the alarm time compares exactly: 11:34:56.789 becomes 10:34:56.000.
		long time = System.currentTimeMillis() / 1000 * 1000 - 3600000;
		TaskWriter writer = new TaskWriter(app);
		Task t = new Task();
		t.title = "call back";
		long local = time + TimeZone.getDefault().getOffset(time); // an hour ago as wall-clock time
		// Due is the local day start of that wall-clock time and reminder is the rest of the day,
		// so due + reminder gives back local; 10:34:56 gives a reminder of 38096000 ms.
		t.due = local - Math.floorMod(local, 86400000L);
		t.reminder = local - t.due;
		t.reminderOngoing = 2;
		t.reminderIcon = true;
		t.tasklist = TaskAccount.findTaskListById(tree(), l);
		t.parent = t.tasklist.rootTask;
		writer.insertTask(t, true, null);
		drain();
		// Advances the main looper's clock by one second and runs whatever became due, before the
		// scheduled alarm is read.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm lands on the UTC instant again, because the zone offset added above is taken
		// back out.
		assertEquals(time, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = shown.getNotification("task", (int) t.taskId);
		assertEquals("call back", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(AlertReceiver.icons[2], n.getSmallIcon().getResId());
		assertTrue("reminderIcon: ongoing", (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Completing the task is expected to cancel its notification.
		writer.updateTasksCompletion(t.collectScheduled(true, 0), true, true);
		drain();
		assertEquals("no longer due: cancelled", 0, shown.size());
	}

	@Test
	public void clearedReminderIsNotShownAgain() throws Exception {
		long l = list("a@example.com", "Work");
		// A due of one day after the epoch with a reminder of 0 is long past, so a bare onReceive
		// is expected to show it at once.
		long id = Rows.task(l, -1, "old", "due", 86400000L, "reminder", 0);
		new AlertReceiver().onReceive(app, new android.content.Intent());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, manager.getActiveNotifications().length);
		// Firing the delete intent is what a dismissal does; afterwards the task's reminder_state
		// is expected to be -3.
		manager.getActiveNotifications()[0].getNotification().deleteIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals("-3;", rows(TasksContract.TASKS_URI, "reminder_state", "_id = " + id));
	}

	@Test
	public void alarmTimeOfAReminder() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The default zone is global to the JVM, so the finally block restores it for the
			// tests that follow.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			Task t = new Task();
			t.setReminder(9, 0, 1); // 09:00 the day before
			long due = 1765843200000L; // 2025-12-16
			// Due is UTC midnight. 09:00 the day before in New York, at UTC-5, is 14:00 UTC the
			// previous day, which is ten hours before due.
			assertEquals(due - 10 * 3600000L, AlertService.getAlarmTime(app, due, t.reminder));
			// 11:30 on the due day in New York is 16:30 UTC, so the result is due plus 16.5 hours.
			assertEquals(due + 16 * 3600000L + 30 * 60000L, AlertService.getAlarmTime(app, due, 11 * 3600000L + 30 * 60000L));
			// Long.MAX_VALUE given as either the due or the reminder comes back as Long.MAX_VALUE.
			assertEquals(Long.MAX_VALUE, AlertService.getAlarmTime(app, Long.MAX_VALUE, t.reminder));
			assertEquals(Long.MAX_VALUE, AlertService.getAlarmTime(app, due, Long.MAX_VALUE));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	void n(android.content.Intent intent) {
		new AlertReceiver().onReceive(app, intent);
	}
}
