/*
 * Deferred job that, when run, sets the calendar alert alarm for its stored time through
 * AlarmScheduler, using the owning writer's context.
 */
package org.jalvivik.tasks.data;

class AlertRefreshRunnable implements Runnable {
    final TaskWriter owner;
    private final long time;

    AlertRefreshRunnable(TaskWriter owner, long time) {
        this.owner = owner;
        this.time = time;
    }

    @Override
    public void run() {
        com.android.calendar.alerts.AlarmScheduler.setAlarm(owner.context, com.android.calendar.alerts.AlarmScheduler.getAlarmManager(owner.context), time);
    }
}
