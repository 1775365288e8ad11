package com.android.calendar.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Arms the alarms that make AlertReceiver refresh the reminder notifications. */
public class AlarmScheduler {
	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** One alarm per minute of time, so a later reminder does not replace an earlier one. */
	public static void setAlarm(Context context, AlarmManager alarms, long time) {
		Intent intent = new Intent(AlertReceiver.ACTION).setClass(context, AlertReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, (int) (time / 60000), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarms.set(AlarmManager.RTC_WAKEUP, time, pending);
	}
}
