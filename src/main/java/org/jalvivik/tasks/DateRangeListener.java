package org.jalvivik.tasks;

/**
 * Receives a chosen date range as start and end, together with a mode value.
 */
public interface DateRangeListener
{
   public void onDateRangeSet(long start, long end, long mode);
}
