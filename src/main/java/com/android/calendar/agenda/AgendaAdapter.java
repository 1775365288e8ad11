package com.android.calendar.agenda;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarPreferences;
import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryManager;

import java.util.LinkedList;

import org.jalvivik.cppfree.R;

/**
 * The agenda list: blocks of days, each its own query's cursor, joined in day order. The header
 * and footer load older and newer days; queries run one at a time from the queue.
 */
public class AgendaAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /** Days a refresh, an older or a newer query asks for. */
    private static final int DAYS = 7;
    /** Blocks kept; past it the block farthest from the new one leaves. */
    private static final int MAX_BLOCKS = 5;
    /** The instance columns in the order the query handlers read them. */
    static final String[] PROJECTION = { Instances._ID, Instances.TITLE, Instances.EVENT_LOCATION, Instances.ALL_DAY,
            Instances.HAS_ALARM, Instances.DISPLAY_COLOR, Instances.RRULE, Instances.BEGIN, Instances.END,
            Instances.EVENT_ID, Instances.START_DAY, Instances.END_DAY, Instances.SELF_ATTENDEE_STATUS,
            Instances.ORGANIZER, Instances.OWNER_ACCOUNT, Instances.CAN_ORGANIZER_RESPOND, Instances.EVENT_TIMEZONE };

    final Context context;
    final AgendaListView listView;
    final AgendaQueryHandler queryHandler;
    final LinkedList<DayAdapterInfo> adapterInfos = new LinkedList<>();
    final LinkedList<QueryRequest> queryQueue = new LinkedList<>();
    final TextView headerView;
    final TextView footerView;
    String timeZone;
    boolean refreshPending;
    boolean isClosed;
    boolean showEventDetails;
    boolean footerAdded;
    int scrollState;
    int selectionOffset;
    int emptyCursorCount;
    int newerRequests;
    int olderRequests;
    int rowCount;
    long selectedInstanceId = -1;
    SelectedEvent selectedEvent;
    DayAdapterInfo cachedInfo;

    public AgendaAdapter(Context context, AgendaListView listView) {
        this.context = context;
        this.listView = listView;
        timeZone = CalendarPreferences.getTimeZone(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = (TextView) inflater.inflate(R.layout.agenda_header_footer, listView, false);
        footerView = (TextView) inflater.inflate(R.layout.agenda_header_footer, listView, false);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        queryHandler = new AgendaQueryHandler(this, context.getContentResolver());
    }

    /** Loads the days from the one of this time on, and shows that day. */
    public void refresh(long millis) {
        QueryRequest request = new QueryRequest(2);
        request.time = new Time(timeZone);
        request.time.set(millis);
        request.startDay = Time.getJulianDay(millis, request.time.gmtoff);
        request.endDay = request.startDay + DAYS - 1;
        refreshPending = true;
        enqueueQuery(request);
    }

    /** Queues a query, older and newer ones next to the loaded days, and runs it when none runs. */
    boolean enqueueQuery(QueryRequest request) {
        synchronized (adapterInfos) {
            if (request.queryType != 2) {
                if (adapterInfos.isEmpty()) {
                    return false;
                }
                if (request.queryType == 0) {
                    request.endDay = adapterInfos.getFirst().start - 1;
                    request.startDay = request.endDay - DAYS + 1;
                } else {
                    request.startDay = adapterInfos.getLast().end + 1;
                    request.endDay = request.startDay + DAYS - 1;
                }
            }
        }
        synchronized (queryQueue) {
            if (queryQueue.contains(request)) {
                return false;
            }
            queryQueue.add(request);
            // A request that runs at once starts a new streak of empty replies.
            if (queryQueue.size() == 1) {
                emptyCursorCount = 0;
                runQuery(request);
            }
        }
        return true;
    }

    /** Queries the instances of the request's days, sorted by day, with the request as cookie. */
    void runQuery(QueryRequest request) {
        Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, request.startDay);
        ContentUris.appendId(builder, request.endDay);
        queryHandler.startQuery(0, request, builder.build(), PROJECTION, request.selection, null,
                Instances.START_DAY + "," + Instances.BEGIN + "," + Instances.TITLE);
    }

    /**
     * The block to refill for a query, or null. A refresh drops every block; past MAX_BLOCKS older
     * days drop the newest block and newer days reuse the oldest one.
     */
    DayAdapterInfo recycleAdapterInfo(int queryType) {
        DayAdapterInfo info = null;
        synchronized (adapterInfos) {
            if (queryType == 2) {
                while (!adapterInfos.isEmpty()) {
                    info = adapterInfos.removeFirst();
                    info.cursor.close();
                }
            } else if (adapterInfos.size() >= MAX_BLOCKS) {
                if (queryType == 0) {
                    adapterInfos.removeLast().cursor.close();
                } else {
                    info = adapterInfos.removeFirst();
                    info.cursor.close();
                }
            }
        }
        return info;
    }

    boolean isInRange(int startDay, int endDay) {
        synchronized (adapterInfos) {
            return !adapterInfos.isEmpty() && adapterInfos.getFirst().start <= startDay
                    && endDay <= adapterInfos.getLast().end;
        }
    }

    void updateHeaderFooter(int startDay, int endDay) {
        headerView.setText(context.getString(R.string.agenda_older, DayAdapter.formatDay(context, timeZone, startDay)));
        footerView.setText(context.getString(R.string.agenda_newer, DayAdapter.formatDay(context, timeZone, endDay)));
    }

    DayAdapterInfo getAdapterInfoByPosition(int position) {
        synchronized (adapterInfos) {
            if (cachedInfo != null && cachedInfo.offset <= position && position < cachedInfo.offset + cachedInfo.size) {
                return cachedInfo;
            }
            for (DayAdapterInfo info : adapterInfos) {
                if (info.offset <= position && position < info.offset + info.size) {
                    cachedInfo = info;
                    return info;
                }
            }
        }
        return null;
    }

    /** The row of the event with this id, else the first row on or after the time's day, else -1. */
    int findPositionForTime(Time time, long id) {
        int day = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        int found = -1;
        for (int i = 0; i < rowCount; i++) {
            if (id != -1 && getInstanceIdAt(i) == id) {
                return i;
            }
            if (found < 0 && getJulianDayAt(i) >= day) {
                found = i;
                if (id == -1) {
                    break;
                }
            }
        }
        return found;
    }

    int getJulianDayAt(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info.dayAdapter.getJulianDayAt(position - info.offset);
    }

    Cursor getCursorAt(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info == null ? null : info.cursor;
    }

    /** The cursor row of a list row; -1 for a day header or outside the rows. */
    int getCursorPositionAt(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info == null ? -1 : info.dayAdapter.getCursorPosition(position - info.offset);
    }

    long getInstanceIdAt(int position) {
        int cursorPosition = getCursorPositionAt(position);
        if (cursorPosition < 0) {
            return -1;
        }
        Cursor cursor = getCursorAt(position);
        cursor.moveToPosition(cursorPosition);
        return cursor.getLong(0);
    }

    /** The start of a row's event, or of its day for a header; 0 outside the rows. */
    long getTimeAt(int position) {
        int cursorPosition = getCursorPositionAt(position);
        if (cursorPosition < 0) {
            return position < 0 || position >= rowCount ? 0 : new Time(timeZone).setJulianDay(getJulianDayAt(position));
        }
        Cursor cursor = getCursorAt(position);
        cursor.moveToPosition(cursorPosition);
        return cursor.getLong(7);
    }

    /** The event at this cursor row; with instanceId its id is the instance's, else the event's. */
    EventInfo buildEventInfo(Cursor cursor, int position, boolean instanceId) {
        cursor.moveToPosition(position);
        EventInfo event = new EventInfo();
        event.id = cursor.getLong(instanceId ? 0 : 9);
        event.begin = cursor.getLong(7);
        event.end = cursor.getLong(8);
        event.allDay = cursor.getInt(3) != 0;
        return event;
    }

    /** Stops taking replies and lets the cursors go. */
    void close() {
        isClosed = true;
        queryHandler.cancelOperation(0);
        synchronized (adapterInfos) {
            for (DayAdapterInfo info : adapterInfos) {
                info.cursor.close();
            }
            adapterInfos.clear();
            rowCount = 0;
            cachedInfo = null;
        }
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info == null ? null : info.dayAdapter.getItem(position - info.offset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info.dayAdapter.getItemViewType(position - info.offset);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info != null && info.dayAdapter.isEnabled(position - info.offset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayAdapterInfo info = getAdapterInfoByPosition(position);
        return info.dayAdapter.getView(position - info.offset, convertView, parent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** A tap on an event's row sends "view event" for it; task rows (ids below -1) are no events. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int row = position - listView.getHeaderViewsCount();
        int cursorPosition = getCursorPositionAt(row);
        if (cursorPosition < 0) {
            return;
        }
        EventInfo event = buildEventInfo(getCursorAt(row), cursorPosition, false);
        if (event.id < 0) {
            return;
        }
        CalendarQueryManager.getInstance(context).sendEventRelatedEventWithExtra(this, 2L, event.id, event.begin,
                event.end, 0, 0, CalendarQuery.buildExtraLong(0, event.allDay), getTimeAt(row));
    }
}
