package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;

import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryManager;

import org.jalvivik.tasks.TasksNewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E2 on a date: the calendar views' event 16384 reaches the start activity, which opens the new-task editor. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskOnDateTest {
	@Test
	public void newTaskOnThisDateOpensTheEditorWithTheDay() throws Exception {
		Activity main = StartTest.launch();
		// As the day view sends it: start and end at the picked day's UTC midnight
		CalendarQuery query = new CalendarQuery();
		query.startTime = query.endTime = new Time("UTC");
		query.startTime.set(16, 11, 2025);
		query.eventType = 16384L;
		CalendarQueryManager.getInstance(main).sendEvent(this, query);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(TasksNewActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(1765843200000L, sent.getLongExtra("due", 0));
	}
}
