/*
 * Takes each finished agenda query on the handler's own thread and folds the result into the
 * adapter's ordered list of day blocks, then keeps selection, header, footer and the request queue
 * in step. onQueryComplete skips an empty older or newer reply once blocks exist; otherwise
 * mergeCursor places the cursor as a block at the front or back and renumbers row offsets, and the
 * list selection is then shifted or moved to the requested time. It then reports the selected
 * event, wires the header and footer listener once and, under the queue lock, removes or widens
 * the head request, marks today's row and starts the next request that is still needed. All state
 * lives in the adapter's fields, which this class reads and writes directly.
 */
package com.android.calendar.agenda;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.format.Time;
import android.widget.AbsListView;

import java.util.Iterator;

/**
 * Keeps the adapter whose fields each reply updates; the adapter's context is passed up so the
 * worker side can fetch extra entries with it.
 */
class AgendaQueryHandler extends BackgroundQueryHandler {
    final AgendaAdapter adapter;

    public AgendaQueryHandler(AgendaAdapter adapter, ContentResolver cr) {
        super(cr, adapter.context);
        this.adapter = adapter;
    }

    /**
     * The cookie is cast to QueryRequest, so every query started through this handler must pass
     * one as its cookie.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        int newCount;
        QueryRequest request = (QueryRequest) cookie;
        // A failed query comes back as null and is taken as an empty reply.
        if (cursor == null) {
            cursor = new MatrixCursor(new String[0]);
        }
        // A refresh reply clears the pending flag before the closed check, so the flag is cleared
        // even for a reply that is then thrown away.
        if (request.queryType == 2) {
            this.adapter.refreshPending = false;
        }
        // A closed adapter gets no merge and no queue handling; the cursor is closed here because
        // nothing else will take it.
        if (this.adapter.isClosed) {
            cursor.close();
            return;
        }
        int count = cursor.getCount();
        // An empty older or newer reply adds nothing once blocks exist, so only its cursor is
        // closed; the queue handling below still widens the range because count is 0. An empty
        // refresh, or the first reply of all, is still merged so the list gets a block.
        if (count <= 0 && !this.adapter.adapterInfos.isEmpty() && request.queryType != 2) {
            cursor.close();
        } else {
            int rowToSelect;
            // newPosition is the change in rows ahead of the old rows, used below to keep the same
            // rows in view.
            int newPosition = mergeCursor(request, cursor);
            if (request.time == null) {
                this.adapter.notifyDataSetChanged();
                // Shifting by the rows added in front keeps the visible row steady; for example 12
                // new rows in front move the selection down 12.
                if (newPosition != 0) {
                    this.adapter.listView.shiftSelection(newPosition);
                }
                rowToSelect = -1;
            } else {
                Time givenTime = request.time;
                this.adapter.notifyDataSetChanged();
                // The row is used only when non-negative; otherwise rowToSelect stays negative and
                // the later selection steps skip it.
                rowToSelect = this.adapter.findPositionForTime(givenTime, request.selectedId);
                if (rowToSelect >= 0) {
                    // Stop an ongoing fling before jumping to the row
                    if (this.adapter.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        this.adapter.listView.smoothScrollBy(0, 0);
                    }
                    this.adapter.listView.setSelectionFromTop(rowToSelect + 1, this.adapter.selectionOffset);
                    Time startTime = new Time(this.adapter.timeZone);
                    startTime.set(givenTime);
                    // Reports the time just jumped to, as both start and end, through the shared
                    // query manager.
                    com.android.calendar.CalendarQueryManager.getInstance(this.adapter.context)
                            .sendEvent(this, 1024L, startTime, startTime, -1L, 0);
                }
            }
            // A refresh that asked for a specific id or time and found its row seeds the selected
            // instance from that row, but only when nothing is selected yet.
            if (this.adapter.selectedInstanceId == -1
                    && rowToSelect != -1
                    && request.queryType == 2
                    && !(request.selectedId == -1 && request.time == null)) {
                this.adapter.selectedInstanceId = this.adapter.getInstanceIdAt(rowToSelect);
            }
            // With a single block the cursor just merged is the whole list, so a selected id
            // missing from its column 0 no longer exists and the selection is cleared. The scan
            // starts at -1 so that moveToNext visits row 0.
            if (this.adapter.adapterInfos.size() == 1 && this.adapter.selectedInstanceId != -1) {
                boolean hasId = false;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (this.adapter.selectedInstanceId == cursor.getLong(0)) {
                        hasId = true;
                        break;
                    }
                }
                if (!hasId) {
                    this.adapter.selectedInstanceId = -1;
                }
            }
            // With details shown, a refresh picks an event to report: with nothing selected it
            // takes the reply's first row and reads column 3 as the all-day flag; with a selection
            // it reads the block holding rowToSelect; with an empty reply or no usable row nothing
            // is reported.
            if (this.adapter.showEventDetails && request.queryType == 2) {
                if (!(this.adapter.selectedInstanceId != -1 || cursor.moveToFirst())) {
                    cursor = null;
                    newPosition = -1;
                } else if (this.adapter.selectedInstanceId == -1) {
                    this.adapter.selectedInstanceId = cursor.getLong(0);
                    this.adapter.selectedEvent = new SelectedEvent();
                    this.adapter.selectedEvent.allDay = cursor.getInt(3) != 0;
                    newPosition = -1;
                } else {
                    if (rowToSelect != -1) {
                        cursor = this.adapter.getCursorAt(rowToSelect);
                        newPosition = this.adapter.getCursorPositionAt(rowToSelect);
                    } else {
                        cursor = null;
                        newPosition = -1;
                    }
                }
                // The event's id, begin and end go out together with the time of the selected row.
                if (cursor != null) {
                    EventInfo local = this.adapter.buildEventInfo(cursor, newPosition, false);
                    long selectedMillis = this.adapter.getTimeAt(rowToSelect);
                    com.android.calendar.CalendarQueryManager.getInstance(this.adapter.context)
                            .sendEventRelatedEventWithExtra(this, 2L, local.id, local.begin, local.end, 0, 0,
                                    com.android.calendar.CalendarQuery.buildExtraLong(0, local.allDay), selectedMillis);
                }
            }
        }
        // The flag keeps later replies from setting the listener again and adding the footer view
        // twice.
        if (!this.adapter.footerAdded) {
            FooterClickListener footListener = new FooterClickListener(this);
            this.adapter.headerView.setOnClickListener(footListener);
            this.adapter.footerView.setOnClickListener(footListener);
            this.adapter.listView.addFooterView(this.adapter.footerView);
            this.adapter.footerAdded = true;
        }
        // The queue stays locked for the rest of the method, including while the next request is
        // started.
        synchronized (this.adapter.queryQueue) {
            int firstDay;
            int lastDay;
            QueryRequest rq;
            // A non-empty reply finishes the head request: it is removed, the empty streak resets
            // and the older or newer counter grows, and the shown range spans from the first
            // block's start to the last block's end.
            if (count != 0) {
                this.adapter.queryQueue.poll();
                this.adapter.emptyCursorCount = 0;
                if (request.queryType == 1) {
                    this.adapter.newerRequests++;
                } else if (request.queryType == 0) {
                    this.adapter.olderRequests++;
                }
                firstDay = this.adapter.adapterInfos.getFirst().start;
                lastDay = this.adapter.adapterInfos.getLast().end;
            } else {
                // Nothing found: widen the pending request's range and retry
                rq = this.adapter.queryQueue.peek();
                // Blocks that touch or overlap the empty range are stretched over it so those days
                // count as loaded; e.g. a first block starting on day 100 and an empty request
                // 70..99 moves that start to 70.
                if (this.adapter.adapterInfos.isEmpty()) {
                    firstDay = rq.startDay;
                    lastDay = rq.endDay;
                } else {
                    DayAdapterInfo first = this.adapter.adapterInfos.getFirst();
                    DayAdapterInfo last = this.adapter.adapterInfos.getLast();
                    if (first.start - 1 <= rq.endDay && rq.startDay < first.start) {
                        first.start = rq.startDay;
                    }
                    if (rq.startDay <= last.end + 1 && last.end < rq.endDay) {
                        last.end = rq.endDay;
                    }
                    firstDay = first.start;
                    lastDay = last.end;
                }
                // The head request is widened toward its direction and stays queued for another
                // try. Older and newer requests widen by 60 days, a refresh by 30 each way; an older
                // one ends before the days just found empty, so its block goes in front: for
                // example, older 70..99 becomes 10..69.
                switch (rq.queryType) {
                    case 0:
                        firstDay = rq.startDay;
                        rq.endDay = rq.startDay - 1;
                        rq.startDay -= 60;
                        break;
                    case 1:
                        lastDay = rq.endDay;
                        rq.endDay += 60;
                        break;
                    case 2:
                        firstDay = rq.startDay;
                        lastDay = rq.endDay;
                        rq.startDay -= 30;
                        rq.endDay += 30;
                        break;
                }
                // The first empty reply leaves the widened request at the head to be run again; a
                // further empty reply in a row removes it, and the streak resets only on a
                // non-empty reply.
                newCount = this.adapter.emptyCursorCount + 1;
                this.adapter.emptyCursorCount = newCount;
                if (newCount > 1) {
                    this.adapter.queryQueue.poll();
                }
            }
            this.adapter.updateHeaderFooter(firstDay, lastDay);
            // When today lies within the loaded blocks, the first row on or after today, searching
            // blocks in order, is marked as today's position in its block; the scan stops at that
            // one row.
            synchronized (this.adapter.adapterInfos) {
                DayAdapterInfo first = this.adapter.adapterInfos.getFirst();
                Time time = new Time(this.adapter.timeZone);
                long now = System.currentTimeMillis();
                time.set(now);
                int julianDay = Time.getJulianDay(now, time.gmtoff);
                if (first != null) {
                    if (julianDay >= first.start
                            && julianDay <= this.adapter.adapterInfos.getLast().end) {
                        boolean found = false;
                        Iterator<DayAdapterInfo> it = this.adapter.adapterInfos.iterator();
                        while (it.hasNext() && !found) {
                            DayAdapterInfo day = it.next();
                            for (int i = 0; i < day.size; i++) {
                                if (day.dayAdapter.getJulianDayAt(i) >= julianDay) {
                                    day.dayAdapter.setTodayPosition(i);
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Starts the first queued request that is a refresh or still reaches days outside the
            // loaded range, then returns; requests ahead of it that are fully covered are
            // discarded. A head request just widened after an empty reply goes through the same
            // test.
            Iterator<QueryRequest> iter = this.adapter.queryQueue.iterator();
            while (iter.hasNext()) {
                rq = iter.next();
                if (rq.queryType == 2 || !this.adapter.isInRange(rq.startDay, rq.endDay)) {
                    this.adapter.runQuery(rq);
                    return;
                }
                iter.remove();
            }
        }
    }

    /**
     * Returns the change in rows ahead of the earlier rows: the new block's size when it goes in
     * front, minus the old size of any block handed back for reuse. For example a recycled 40-row
     * block reused for 25 rows placed in front gives -40 + 25 = -15.
     */
    private int mergeCursor(QueryRequest request, Cursor cursor) {
        synchronized (this.adapter.adapterInfos) {
            DayAdapterInfo prev;
            int cursorIndex = 0;
            DayAdapterInfo newDay = this.adapter.recycleAdapterInfo(request.queryType);
            if (newDay == null) {
                newDay = new DayAdapterInfo(this.adapter.context);
            } else {
                cursorIndex = -newDay.size;
            }
            newDay.start = request.startDay;
            newDay.end = request.endDay;
            newDay.cursor = cursor;
            // changeCursor has to come before size is read, since size is the day adapter's count
            // after it takes the new cursor.
            newDay.dayAdapter.changeCursor(newDay);
            newDay.size = newDay.dayAdapter.getCount();
            // A block that ends on or before the first block's start goes in front; any other goes
            // at the back.
            if (this.adapter.adapterInfos.isEmpty()
                    || request.endDay <= this.adapter.adapterInfos.getFirst().start) {
                this.adapter.adapterInfos.addFirst(newDay);
                cursorIndex += newDay.size;
            } else {
                this.adapter.adapterInfos.addLast(newDay);
            }
            // Offsets are rebuilt from zero in block order; sizes 10, 5 and 8 give offsets 0, 10
            // and 15 and a rowCount of 23.
            this.adapter.rowCount = 0;
            Iterator it = this.adapter.adapterInfos.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                prev = (DayAdapterInfo) it.next();
                prev.offset = this.adapter.rowCount;
                this.adapter.rowCount += prev.size;
            }
            // The cached lookup is dropped because block offsets may have changed.
            this.adapter.cachedInfo = null;
            return cursorIndex;
        }
    }
}
