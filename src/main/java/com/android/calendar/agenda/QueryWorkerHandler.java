/*
 * Runs on the shared worker thread, carries out each operation on the content resolver and sends
 * the filled WorkerArgs back to the requesting handler with the same token and code. For a query
 * that returns a cursor, extra entries for the request's day range are fetched and merged by day
 * into a new in-memory cursor with the event columns, each extra row getting a negative id and the
 * task colour. The merge depends on the event cursor being ordered by the day in column 10 and the
 * extra cursor by the time in its column 0.
 */
package com.android.calendar.agenda;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.android.calendar.CalendarPreferences;
import com.android.calendar.ExtraEvents;

public class QueryWorkerHandler extends Handler {
    final BackgroundQueryHandler owner;

    public QueryWorkerHandler(BackgroundQueryHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    // Fills an agenda row from the current extra entry, then advances that cursor
    private void fillRow(Cursor cursor, Object[] row, int julianDay) {
        // An entry value of 5 gives id -7; any non-negative value yields -2 or less.
        row[9] = -cursor.getLong(3) - 2L;
        row[1] = cursor.getString(1);
        row[2] = null;
        row[3] = 1;
        row[4] = false;
        row[5] = BackgroundQueryHandler.taskColor;
        row[6] = null;
        row[7] = cursor.getLong(0);
        row[8] = cursor.getLong(0);
        row[0] = -cursor.getLong(3) - 2L;
        // Start and end day are both the entry's day, so the entry fills one day.
        row[10] = julianDay;
        row[11] = julianDay;
        row[12] = 0;
        row[13] = "";
        row[14] = "";
        row[15] = 0;
        row[16] = "UTC";
        // Advancing here is what moves both merge loops forward over the extra entries.
        cursor.moveToNext();
    }

    @Override
    public void handleMessage(Message message) {
        // With the resolver collected nothing runs and no reply is sent, so the requester's hook
        // is never called.
        ContentResolver resolver = this.owner.resolverRef.get();
        if (resolver == null) {
            return;
        }
        WorkerArgs args = (WorkerArgs) message.obj;
        // The cookie is cast before the switch, so every operation, not only queries, needs a
        // QueryRequest cookie.
        QueryRequest request = (QueryRequest) args.cookie;
        int token = message.what;
        switch (message.arg1) {
            case 1: {
                Cursor cursor;
                try {
                    cursor = resolver.query(args.uri, args.projection, args.selection,
                            args.selectionArgs, args.orderBy);
                    if (cursor != null) {
                        // Runs the query on this thread
                        cursor.getCount();
                    }
                } catch (Exception e) {
                    // A failing query is logged and handed back as null.
                    Log.w("AsyncQuery", "Exception thrown during handling EVENT_ARG_QUERY", e);
                    cursor = null;
                }
                if (cursor != null) {
                    // The day count is endDay - startDay + 1, so days 10..19 ask for 10 days.
                    Cursor extraCursor = ExtraEvents.queryRange(this.owner.context, request.startDay,
                            request.endDay - request.startDay + 1);
                    if (extraCursor != null && extraCursor.getCount() != 0) {
                        // This static colour is read by fillRow, so it is set before any row
                        // is built.
                        if (CalendarPreferences.useAccentTaskColor()) {
                            BackgroundQueryHandler.taskColor = CalendarPreferences.getAccentTaskColor(this.owner.context);
                        } else {
                            BackgroundQueryHandler.taskColor = CalendarPreferences.getTaskColor(this.owner.context);
                        }
                        String[] columnNames = cursor.getColumnNames();
                        String[] columns = columnNames == null ? new String[0] : columnNames;
                        MatrixCursor merged = new MatrixCursor(columns);
                        int columnCount = cursor.getColumnCount();
                        Object[] row = new Object[columnCount];
                        // Both cursors start at row 0; with an empty event cursor the first loop
                        // is skipped and every extra goes through the second.
                        cursor.moveToPosition(0);
                        extraCursor.moveToPosition(0);
                        int julianDay = 0;
                        // Merges the extra entries into the event rows by day
                        while (!cursor.isAfterLast()) {
                            boolean takeExtra;
                            if (!extraCursor.isAfterLast()) {
                                // An extra entry goes first when its day, taken in UTC from its
                                // time, is on or before the event's day, so on a tie the extra
                                // comes ahead.
                                int eventDay = cursor.getInt(10);
                                julianDay = Time.getJulianDay(extraCursor.getLong(0), 0L);
                                takeExtra = julianDay <= eventDay;
                            } else {
                                takeExtra = false;
                            }
                            if (!takeExtra) {
                                // Event values are copied as strings, so the merged cursor holds
                                // text even in numeric columns.
                                for (int i = 0; i < columnCount; i++) {
                                    row[i] = cursor.getString(i);
                                }
                                cursor.moveToNext();
                            } else {
                                fillRow(extraCursor, row, julianDay);
                            }
                            merged.addRow(row);
                        }
                        // Extras after the last event day are appended; fillRow advances each
                        // time, so this loop ends.
                        while (!extraCursor.isAfterLast()) {
                            julianDay = Time.getJulianDay(extraCursor.getLong(0), 0L);
                            fillRow(extraCursor, row, julianDay);
                            merged.addRow(row);
                        }
                        // The sources are closed once copied and the merged cursor becomes the
                        // result.
                        cursor.close();
                        extraCursor.close();
                        cursor = merged;
                    } else if (extraCursor != null) {
                        extraCursor.close();
                    }
                }
                args.result = cursor;
                break;
            }
            case 2:
                args.result = resolver.insert(args.uri, args.values);
                break;
            case 3:
                args.result = resolver.update(args.uri, args.values, args.selection, args.selectionArgs);
                break;
            case 4:
                args.result = resolver.delete(args.uri, args.selection, args.selectionArgs);
                break;
            default:
                break;
        }
        // The reply goes to the handler kept in args with the original token and code, so its
        // handleMessage picks the matching hook.
        Message reply = args.handler.obtainMessage(token);
        reply.obj = args;
        reply.arg1 = message.arg1;
        reply.sendToTarget();
    }
}
