/*
 * Turns a tree of accounts, lists and tasks into a flat row list for a ListView, according to
 * sortMode. rebuildRows clears the rows and dispatches to one rebuild method. Each rebuild first
 * calls updateTimeZone, which sets gmtOffset, the date format flags and todayJulian. The rebuilds
 * for completed, due-date and day order also insert date header rows wherever their key changes.
 * setTasks and refresh rebuild and then notify the list; subclasses supply getView.
 */
package org.jalvivik.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;
import com.android.calendar.CalendarPreferences;
import unnamed.InvalidRecurrenceException;
import unnamed.RecurrenceException;
import unnamed.RecurrenceExpander;
import unnamed.RecurrenceSpec;

/**
 * Base adapter that builds task rows and date header rows for the task lists.
 * Row types: 0 is a task, 1 is a date header.
 */

public abstract class TaskAgendaAdapter extends BaseAdapter
{
	/**
	 * Flat rows the ListView reads by position; cleared and refilled on every rebuild.
	 */
	protected ArrayList<ListEntry> rows;
	/**
	 * Null until setTasks; hasTasks reports exactly that.
	 */
	protected ArrayList<TaskAccount> tasks;
	/**
	 * Chooses the rebuild in rebuildRows; any value outside -1..6 leaves the rows empty.
	 */
	protected int sortMode;
	StringBuilder textBuffer;

	protected int dateFlags;

	protected int titleDateFlags;
	protected int headerCount;
	protected Context context;

	/**
	 * Today's Julian day; always computed with the zone's own offset, even in UTC mode.
	 */
	int todayJulian;
	/**
	 * Zero in server-time mode, otherwise the zone offset; used to map millis to Julian days.
	 */
	private long gmtOffset;


	private Runnable refreshTask;

	Resources resources;
	String dueTimeLabel;
	String parentLabel;
	String noDueLabel;

	public TaskAgendaAdapter(Context context)
	{
		// Passed to CalendarPreferences.getTimeZone in updateTimeZone.
		refreshTask = new PendingCheckRunnable(this);

		textBuffer = new StringBuilder();
		rows = new ArrayList<ListEntry>();

		this.context = context;
		resources = this.context.getResources();
		dueTimeLabel = resources.getString(R.string.ay_due_time_at);
		parentLabel = resources.getString(R.string.parent_task_at);
		noDueLabel = resources.getString(R.string.ay_no_due);
	}

	/**
	 * Expands rrule from the task's UTC day up to the start of today's Julian day and returns a
	 * pluralized occurrence count. It returns null when there are no occurrences or the rule
	 * throws. For example, 3 occurrences give the "3" quantity string formatted with 3.
	 */
	public static String describeLaggedTimes(String rrule, long taskTime, Context context)
	{
		RecurrenceExpander expander = new RecurrenceExpander();
		Time eventDate = new Time(Time.TIMEZONE_UTC);
		// Offset 0, so the event day is taken in UTC.
		eventDate.setJulianDay(Time.getJulianDay(taskTime, 0L));

		Time today = new Time(Time.TIMEZONE_UTC);
		today.setJulianDay(CalendarPreferences.getTodayJulianDay(context));

		try {
			long[] results = expander.expand(eventDate, new RecurrenceSpec(rrule, null, null, null), taskTime, today.toMillis(false));
			if (results.length > 0)
				return String.format(context.getResources().getQuantityString(R.plurals.n_times_lagged, results.length), results.length);
		} catch (InvalidRecurrenceException e) {
			e.printStackTrace();
		} catch (RecurrenceException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void addTaskRows(boolean reversed)
	{
		ArrayList<Task> taskList = new ArrayList<Task>();
		// Lists whose root is null are skipped.
		for (TaskAccount a : tasks) { for (TaskList tl : a.tasks) { if (tl.rootTask != null) {
			if (reversed)
				tl.rootTask.collectTasksReversed(taskList);
			else
				tl.rootTask.collectTasks(taskList);
		}}}

		for (Task t : taskList)
		{
			rows.add(new ListEntry(this, 0, t));
		}
	}

	private void rebuildByPriority()
	{
		updateTimeZone(true);

		ArrayList<Task> taskList = new ArrayList<Task>();
		for (TaskAccount a : tasks) { for (TaskList tl : a.tasks) {
			// Only top-level children are sorted; each one is then flattened with its subtree, so
			// subtasks stay under their parent.
			taskList.addAll(tl.rootTask.children);
		}}

		if (taskList.size() != 1)
			Collections.sort(taskList, new PriorityComparator(this));
		ArrayList<Task> flatTaskList = new ArrayList<Task>();
		for (Task t : taskList)
		{
			t.collectTasks(flatTaskList);
		}

		for (Task t : flatTaskList)
		{
			rows.add(new ListEntry(this, 0, t));
		}
	}

	private void rebuildByDay()
	{
		updateTimeZone(true);

		ArrayList<Task> taskList = new ArrayList<Task>();
		for (TaskAccount a : tasks) { for (TaskList tl : a.tasks) {
			taskList.addAll(tl.rootTask.children);
		}}

		if (taskList.size() != 1)
		{
			for (Task t : taskList)
			{
				// sortKey first holds the latest start for StartTimeComparator, then is replaced
				// by the minimum due, which the header pass groups on.
				t.sortKey = t.getLatestStart();
			}

			Collections.sort(taskList, new StartTimeComparator(this));

			for (Task t : taskList)
			{
				t.sortKey = t.getMinDue();
			}
		}
		else
		{
			// A single task skips sorting and uses its own due as the key.
			taskList.get(0).sortKey = taskList.get(0).due;
		}
		headerCount = 0;

		ArrayList<Task> flatTaskList = new ArrayList<Task>();
		for (Task t : taskList)
		{
			t.collectTasks(flatTaskList);
		}

		for (Task t : flatTaskList)
		{
			rows.add(new ListEntry(this, 0, t));
		}

		// Headers go only before depth-0 rows, when the key differs from the last header's key by
		// more than 1000 ms; keys 5000, 5800 and 9000 give headers before the first and third
		// rows. The extra i++ steps past the inserted header.
		long iTime = Long.MIN_VALUE;
		for (int i = 0; i < rows.size(); ++i)
		{
			if (((Task) rows.get(i).data).depth == 0)
			{
				long nextTime = ((Task) rows.get(i).data).sortKey;
				if (Math.abs(nextTime - iTime) > 1000L)
				{
					rows.add(i, new ListEntry(this, 1, new DateRangeLabel(this, nextTime)));
					iTime = nextTime;
					i++;
				}
			}
		}
	}

	private void rebuildByDueDate()
	{
		if (tasks != null)
		{
			updateTimeZone(true);

			addTaskRows(false);
			// Sorts the flattened rows as a whole; a header is inserted at every exact change of
			// due.
			Collections.sort(rows, new DueDateComparator(this));

			long iTime = Long.MIN_VALUE;
			for (int i = 0; i < rows.size(); ++i)
			{
				long nextTime = ((Task) rows.get(i).data).due;
				if (nextTime != iTime)
				{
					rows.add(i, new ListEntry(this, 1, new DateRangeLabel(this, nextTime)));
					iTime = nextTime;
					i++;
				}
			}
		}
	}

	private void rebuildByTitle()
	{
		updateTimeZone(true);

		ArrayList<Task> taskList = new ArrayList<Task>();
		for (TaskAccount a : tasks) { for (TaskList tl : a.tasks) { if (tl.rootTask != null)
			tl.rootTask.collectTasks(taskList);
		}}

		// Uses Task's natural ordering.
		Collections.sort(taskList);

		for (Task t : taskList)
		{
			rows.add(new ListEntry(this, 0, t));
		}
	}

	private void rebuildPlain()
	{
		updateTimeZone(true);

		addTaskRows(false);
	}

	private void rebuildByModified()
	{
		updateTimeZone(true);

		addTaskRows(false);
		Collections.sort(rows, new ModifiedTimeComparator(this));
	}

	private void rebuildReversed()
	{
		updateTimeZone(true);

		addTaskRows(true);
	}

	private void rebuildByCompleted()
	{
		// Local offset, so completion days follow the local calendar.
		updateTimeZone(false);

		addTaskRows(false);

		Collections.sort(rows, new CompletedTimeComparator(this));

		int iTime = -1;
		// The index advances manually: past any inserted header, then past the task. Each task's
		// text becomes its formatted completion time, and iTime starting at -1 gives the first row
		// a header.
		for (int i = 0; i < rows.size();)
		{
			long nextTime = ((Task) rows.get(i).data).completedTime;
			rows.get(i).text = CalendarPreferences.formatDateRange(context, nextTime, nextTime, DateUtils.FORMAT_SHOW_TIME);
			int iJulianTime = Time.getJulianDay(nextTime, gmtOffset);
			if (iJulianTime != iTime)
			{
				ListEntry e = new ListEntry(this, 1, new DateRangeLabel(this, nextTime));
				rows.add(i, e);

				i++;
			}
			i++;
			iTime = iJulianTime;
		}
	}

    /**
     * Compares the Julian day of millis, under gmtOffset, with the given today. It wraps the date
     * in the today, yesterday or tomorrow string, or leaves it plain, and then uppercases it. A
     * day equal to today minus 1 uses agenda_yesterday.
     */
    public String formatDayLabel(long millis, int todayJulianDay, Context context) {
      int style = dateFlags;

      int julianDay = Time.getJulianDay(millis, gmtOffset);
      String name;
      if (julianDay == todayJulianDay) {
          name = context.getString(R.string.agenda_today,
                  DateUtils.formatDateRange(context, millis, millis, style).toString());
      } else if (julianDay == todayJulianDay-1) {
          name = context.getString(R.string.agenda_yesterday,
                  DateUtils.formatDateRange(context, millis, millis, style).toString());
      } else if (julianDay == todayJulianDay+1) {
          name = context.getString(R.string.agenda_tomorrow,
                  DateUtils.formatDateRange(context, millis, millis, style).toString());
      } else  {
          name = DateUtils.formatDateRange(context, millis, millis, style).toString();
      }

      return name.toUpperCase();
  }

	public void setTasks(ArrayList<TaskAccount> newTasks, int newSortMode)
	{
		tasks = newTasks;
		sortMode = newSortMode;

		rebuildRows();

		notifyDataSetChanged();
	}

	/**
	 * Falls back to the fallback zone when getTimeZone throws a RuntimeException; with
	 * useServerTime, dates are formatted in UTC with offset 0.
	 */
	public void updateTimeZone(boolean useServerTime)
	{
		Time initialTime;
		try {
			initialTime = new Time(CalendarPreferences.getTimeZone(context, refreshTask));
		}
		catch (java.lang.RuntimeException e)
		{
			initialTime = new Time(CalendarPreferences.getFallbackTimeZone(context));
		}

		initialTime.normalize(/* ignoreDaylightSavings */ false);
		if (useServerTime)
		{
			gmtOffset = 0;
			titleDateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC;
			dateFlags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_UTC;
		}
		else
		{
			gmtOffset = initialTime.gmtoff;
			titleDateFlags = DateUtils.FORMAT_SHOW_DATE;
			dateFlags = DateUtils.FORMAT_SHOW_WEEKDAY;
		}
		todayJulian = Time.getJulianDay(System.currentTimeMillis(), initialTime.gmtoff);
	}

	public boolean isTaskListEmpty()
	{
		// Empty when no data is set or the accounts hold no first entry.
		return !hasTasks() || TaskAccount.firstEntry(tasks) == null;
	}

	public boolean hasTasks()
	{
		return tasks != null;
	}

	public void refresh()
	{
		rebuildRows();

		notifyDataSetChanged();
	}

	protected void rebuildRows()
	{
		 rows.clear();

		 headerCount = 0;

		 switch (sortMode)
		 {
		 case -1: rebuildByCompleted(); break;
		 case 0: rebuildPlain(); break;
		 case 1: rebuildByDueDate(); break;
		 case 2: rebuildByPriority(); break;
		 case 3: rebuildReversed(); break;
		 case 4: rebuildByModified(); break;
		 case 5: rebuildByDay(); break;
		 case 6: rebuildByTitle(); break;
		 default: break;
		 }
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position).data;
	}

	@Override
	public long getItemId(int position)
	{
		// Header rows report id -1.
		return rows.get(position).type == 0 ? ((Task) rows.get(position).data).taskId : -1L;
	}

	@Override
	public int getItemViewType(int position)
	{
		return rows.get(position).type;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}
}
