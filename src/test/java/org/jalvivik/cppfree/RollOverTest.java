/*
 * Checks that launching the app rolls repeating tasks forward and schedules the next roll-over: it
 * seeds four tasks through the Rows helpers, launches, drains the pending writes, then compares
 * every task row and the earliest scheduled alarm.
 */
package org.jalvivik.cppfree;

import static org.jalvivik.tasks.data.Rows.drain;
import static org.jalvivik.tasks.data.Rows.list;
import static org.jalvivik.tasks.data.Rows.rows;
import static org.jalvivik.tasks.data.Rows.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import java.time.LocalDate;
import java.time.ZoneId;

import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** D4: the start arms the daily roll-over of repeating tasks, which re-arms itself. */
@RunWith(RobolectricTestRunner.class)
public class RollOverTest {
	@Test
	public void startRollsOverAndArmsNextMidnight() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970
		// Whole days since the epoch times 86400000 gives today's date as a UTC midnight in ms,
		// the form the due column holds.
		long today = LocalDate.now().toEpochDay() * 86400000L;
		long l = list("name@example.com", "Work");
		long done = task(l, -1, "done", "rrule", "FREQ=DAILY", "due", today - 3 * 86400000L, "completed_time", 1);
		long child = task(l, done, "child", "completed_time", 1);
		long open = task(l, -1, "open", "rrule", "FREQ=WEEKLY", "due", today - 3 * 86400000L, "reminder_state", -3);
		long later = task(l, -1, "later", "rrule", "FREQ=DAILY", "due", today + 86400000L, "completed_time", 1);
		StartTest.launch();
		drain();
		// Each row reads id,due,completed_time,reminder_state: the completed daily task moves to
		// today and loses its completion, its child loses its completion, the open weekly task
		// keeps its due date with reminder_state reset from -3 to 0, and the task due tomorrow
		// stays completed.
		assertEquals(done + "," + today + ",null,0;" + child + ",null,null,0;" + open + "," + (today - 3 * 86400000L)
				+ ",null,0;" + later + "," + (today + 86400000L) + ",1,0;",
				rows(TasksContract.TASKS_URI, "_id,due,completed_time,reminder_state", null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The alarm fires at the next midnight of the default zone, unlike the UTC midnights of
		// the due column.
		assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), next.triggerAtTime);
		assertTrue(shadowOf(next.operation).isImmutable());
		assertEquals("org.jalvivik.tasks.data.TasksRepeatUpdater", shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
	}
}
