/*
 * Drives the calendar time tracker from a popup menu: each menu choice reloads rows from the
 * time_tracker table, resolves each row's event title from the calendar provider, and then starts,
 * stops or deletes trackers through list dialogs. A row keeps up to four event ids (first, one,
 * two, last) plus a state that start and resume set to 1 and stop sets to 0. trackers holds every
 * resolved row sorted by title, and filteredTrackers holds the subset a start or stop dialog
 * shows. The dialog listeners read these lists by clicked position when the click arrives.
 * Stopping writes the current minute as the event's end and, in note mode 1, opens a note dialog
 * whose edits come back through save.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.calendar.event.EditEventActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jalvivik.cppfree.R;

public class TimeTrackerController implements PopupMenu.OnMenuItemClickListener, SaveCallback{
    private Activity activity;
    /**
     * Note mode from preferences_ay_tracker_note, default 1. Modes 0 and 1 both blank a copied
     * description, and mode 1 also asks for a note after stopping. It is re-read before each use.
     */
    private int noteSetting;

    /**
     * Every row that resolved to a live event at the last loadTrackers, in title order. The delete
     * dialog indexes it and onEventChanged scans it.
     */
    ArrayList<TrackerRecord> trackers = new ArrayList<TrackerRecord>();
    /**
     * Shared by the start dialog (state 0 rows) and the stop dialog (state 1 rows); it is cleared
     * and refilled each time one is built.
     */
    ArrayList<TrackerRecord> filteredTrackers = new ArrayList<TrackerRecord>();

    TimeTrackerDbHelper dbHelper;
    private String noTrackerMessage;
    private String onlyOnePausedMessage;
    private String noOngoingMessage;
    /**
     * Extra items appended after the paused trackers in the start dialog only.
     */
    private String[] startOptions;

    /**
     * Reads the note mode and all message strings once. dbHelper serves the instance methods,
     * while the static methods open their own helper.
     */
    public TimeTrackerController(Activity activity) {
        this.activity = activity;
        this.dbHelper = new TimeTrackerDbHelper(this.activity);
        this.noteSetting = com.android.calendar.CalendarPreferences.getIntPreference(this.activity, "preferences_ay_tracker_note", 1);
        this.noTrackerMessage = this.activity.getString(R.string.ay_tracker_no_in_tracker);
        this.onlyOnePausedMessage = this.activity.getString(R.string.ay_tracker_only_one_paused);
        this.noOngoingMessage = this.activity.getString(R.string.ay_tracker_no_on_going);
        this.startOptions = this.activity.getResources().getStringArray(R.array.tracker_start);
    }

    /**
     * Returns null when the provider gives no cursor or the event is missing or marked deleted;
     * loadTrackers uses that null to fall back to an older event id. The given state is stored
     * unchanged.
     */
    private TrackerRecord loadTracker(long recordId, long eventId, int state) {
        ContentResolver resolver = this.activity.getContentResolver();
        Cursor cursor = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), new String[]{"title"}, "deleted = 0", null, null);

        TrackerRecord record = null;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                String title = cursor.getString(0);
                record = new TrackerRecord(this, recordId, eventId, title, state);
            }

            cursor.close();
        }

        return record;
    }

    /**
     * An entry in trackers for this row stays until the next loadTrackers.
     */
    void deleteRecord(long recordId) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.delete("time_tracker", "_id = ? ", new String[]{Long.toString(recordId)});
    }

    /**
     * Static, so it needs only a Context. It shifts the history one step and sets state to 1. For
     * example, last=7, two=5, one=3 becomes last=eventId, two=7, one=5. When two is null, only two
     * takes last and one is left untouched.
     */
    public static void resumeTracker(Context context, long id, long eventId) {
        TimeTrackerDbHelper helper = new TimeTrackerDbHelper(context);
        // The old last and two are read first because the shift needs them. An id with no row
        // leaves the table unchanged.
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query("time_tracker", new String[]{"last", "two"}, "_id = ? ", new String[]{Long.toString(id)}, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                ContentValues values = new ContentValues();

                // Shift the previous event ids back by one slot
                if(cursor.isNull(1)) {
                    // When two and last are both null, only last and state are written.
                    if(!cursor.isNull(0)) {
                        values.put("two", cursor.getLong(0));
                    }
                } else {
                    values.put("one", cursor.getLong(1));
                    values.put("two", cursor.getLong(0));
                }

                values.put("last", eventId);
                values.put("state", 1);
                SQLiteDatabase writable = helper.getWritableDatabase();
                writable.update("time_tracker", values, "_id = ? ", new String[]{Long.toString(id)});
            }

            cursor.close();
        }

        // Closes the helper opened here, since this static path does not use a controller's
        // dbHelper.
        helper.close();
    }

    /**
     * Creates a row whose history starts and ends at eventId, with one and two null and state 1.
     * The id comes from AUTOINCREMENT.
     */
    public static void startTracker(Context context, long eventId, boolean repeat) {
        TimeTrackerDbHelper helper = new TimeTrackerDbHelper(context);
        ContentValues values = new ContentValues();
        values.put("first", eventId);
        values.put("last", eventId);
        values.put("state", 1);
        // The boolean is stored as 1 or 0, and deleteStoppedRecords keeps a stopped row only when
        // it is not 0.
        values.put("repeat", repeat);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("time_tracker", null, values);
        helper.close();
    }

    /**
     * Titles come first and extras after them, so a clicked index below records.size() points into
     * records and any higher index is extraItems[index - records.size()]. A null extraItems counts
     * as empty. Tapping outside cancels the dialog without calling the listener.
     */
    private void showTrackerDialog(DialogInterface.OnClickListener listener, ArrayList<TrackerRecord> records, String[] extraItems) {
        int extraIndex = 0;
        if(extraItems == null) {
            extraItems = new String[0];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        String[] items = new String[records.size() + extraItems.length];

        int index;
        for(index = 0; index < records.size(); ++index) {
            items[index] = records.get(index).title;
        }

        for(; index < items.length; ++index, ++extraIndex) {
            items[index] = extraItems[extraIndex];
        }

        builder.setItems(items, listener);
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Fallback when only first still resolves: the row restarts from its first event with one and
     * two cleared and state 0. Column 0 is _id and column 4 is first, in the order loadTrackers
     * queries them.
     */
    private void resetIntervals(Cursor cursor) {
        long recordId = cursor.getLong(0);
        long firstEventId = cursor.getLong(4);
        ContentValues values = new ContentValues();
        values.putNull("one");
        values.putNull("two");
        values.put("state", 0);
        values.put("last", firstEventId);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.update("time_tracker", values, "_id = ? ", new String[]{Long.toString(recordId)});
    }

    /**
     * Resumes a tracker by copying its current event into a new event model. The uri is cleared
     * and id set to -1, so the model no longer names the source event, and rrule, duration and
     * reminders are dropped.
     */
    void openEvent(TrackerRecord record) {
        ContentResolver resolver = this.activity.getContentResolver();
        Cursor cursor = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, record.eventId), com.android.calendar.event.EventStore.PROJECTION, "deleted = 0", null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                com.android.calendar.EventModel model = new com.android.calendar.EventModel(this.activity);
                com.android.calendar.event.EventStore.readModel(model, cursor);
                // Floors to the whole minute, so 125,999 ms becomes 120,000 ms; the end is one
                // hour after that.
                model.startMillis = System.currentTimeMillis() / 60000L * 60000L;
                model.endMillis = model.startMillis + 3600000L;
                model.allDay = false;
                model.reminders = new ArrayList();
                model.rrule = null;
                model.uri = null;
                model.id = -1;
                model.duration = null;
                // Re-read so a preference change made since construction applies to this copy.
                this.loadNoteSetting();
                // model.description is blanked in both note modes. Any other setting keeps the copied value.
                if(this.isNewEventMode() || this.isReuseEventMode()) {
                    model.description = "";
                }

                // Unlike saveEvent, this EventStore gets true and the tracker's record id, and it
                // saves with no original model.
                com.android.calendar.event.EventStore helper = new com.android.calendar.event.EventStore(this.activity, model, true, record.recordId);
                helper.save(model, null, 0);
            }

            cursor.close();
        }

    }

    /**
     * Marks the row stopped, then deletes every non-repeating stopped row in the table, not only
     * this one. With saveEndTime the event is reloaded and saved with its end at the current
     * minute. onEventChanged passes false, so only the row changes.
     */
    void stopTracker(TrackerRecord record, boolean saveEndTime) {
        ContentValues values = new ContentValues();
        values.put("state", 0);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.update("time_tracker", values, "_id = ? ", new String[]{Long.toString(record.recordId)});
        this.deleteStoppedRecords();
        if(saveEndTime) {
            com.android.calendar.EventModel model = new com.android.calendar.EventModel(this.activity);
            com.android.calendar.EventModel originalModel = new com.android.calendar.EventModel(this.activity);
            if(com.android.calendar.CalendarPreferences.loadEvent(this.activity, record.eventId, model, originalModel)) {
                // Uses the same minute flooring as openEvent, done through seconds and minutes;
                // 125,999 ms becomes 125 s, then 2 min, then 120,000 ms. The loaded start time is
                // kept.
                model.endMillis = System.currentTimeMillis() / 1000L / 60L * 60L * 1000L;
                originalModel.uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, record.eventId).toString();
                model.uri = originalModel.uri;
                model.allDay = false;
                model.reminders = new ArrayList();
                this.saveEvent(model, originalModel);
                this.loadNoteSetting();
                // Only note mode 1 asks for a note. The dialog receives this controller, whose
                // save method forwards the edits to saveEvent.
                if(this.isReuseEventMode()) {
                    TrackerNoteDialog noteDialog = new TrackerNoteDialog(this.activity, model, originalModel);
                    noteDialog.show(this);
                }
            }
        }

    }

    /**
     * Opens the editor for a one-hour event starting at the current minute. tracker_id is -2 for a
     * repeating tracker and -1 otherwise.
     */
    void openNewEvent(boolean repeat) {
        long now = System.currentTimeMillis() / 60000L * 60000L;
        long endTime = now + 3600000L;
        this.openEditor(now, endTime, repeat ? -2 : -1);
    }

    /**
     * Rebuilds trackers from every row. Each row tries last, then two, then one, then first, and
     * is rewritten so the event that still exists becomes last; a row with none left is deleted.
     * Every fallback record gets state 0. The title sort at the end replaces the SQL order by
     * last.
     */
    private void loadTrackers() {
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        Cursor cursor = database.query(false, "time_tracker", new String[]{"_id", "last", "two", "one", "first", "state"}, null, null, null, null, "last", null);
        if(cursor != null) {
            this.trackers.clear();
            if(cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    long recordId = cursor.getLong(0);
                    TrackerRecord tracker = this.loadTracker(recordId, cursor.getLong(1), cursor.getInt(5));
                    if(tracker != null) {
                        this.trackers.add(tracker);
                    } else {
                        // The latest event is gone: fall back to an earlier one, or drop the record
                        tracker = null;
                        // Example: last=9 is gone and two=7 exists, so shiftIntervals makes last=7
                        // and two takes the old one.
                        if(!cursor.isNull(2) && (tracker = this.loadTracker(recordId, cursor.getLong(2),
                                0)) != null) {
                            this.shiftIntervals(cursor);
                            this.trackers.add(tracker);
                        } else {
                            TrackerRecord previousTracker = null;
                            if(!cursor.isNull(3) && (previousTracker = this.loadTracker(recordId, cursor.getLong(3), 0)) != null) {
                                this.resetIntervalsOnLoad(cursor);
                                this.trackers.add(previousTracker);
                            } else {
                                TrackerRecord firstTracker = null;
                                if(!cursor.isNull(4) && (firstTracker = this.loadTracker(recordId, cursor.getLong(4), 0)) != null) {
                                    this.trackers.add(firstTracker);
                                    this.resetIntervals(cursor);
                                } else {
                                    this.deleteRecord(recordId);
                                }
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();

            // Title order is the order the delete dialog shows, so DeleteDialogListener's index
            // maps back to the same record.
            Collections.sort(this.trackers, new NameComparator(this));
        }

    }

    /**
     * trackerId goes out as the tracker_id extra; this class only passes -1 or -2.
     */
    private void openEditor(long beginTime, long endTime, int trackerId) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClass(this.activity, EditEventActivity.class);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("tracker_id", trackerId);
        this.activity.startActivity(intent);
    }

    /**
     * Used when last and two are gone but one exists. For example, last=9, two=7, one=5 becomes
     * last=5 with two and one null and state 0.
     */
    private void resetIntervalsOnLoad(Cursor cursor) {
        long recordId = cursor.getLong(0);
        long oneEventId = cursor.getLong(3);
        ContentValues values = new ContentValues();
        values.putNull("one");
        values.putNull("two");
        values.put("state", 0);
        values.put("last", oneEventId);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.update("time_tracker", values, "_id = ? ", new String[]{Long.toString(recordId)});
    }

    /**
     * Saves in mode 0 through an EventStore built with false and record id 0, passing the loaded
     * original alongside the edited model.
     */
    private void saveEvent(com.android.calendar.EventModel model, com.android.calendar.EventModel originalModel) {
        int mode = 0;
        com.android.calendar.event.EventStore helper = new com.android.calendar.event.EventStore(this.activity, model, false, 0L);
        helper.save(model, originalModel, mode);
    }

    /**
     * filteredTrackers is filled before StartDialogListener is built, because its constructor
     * copies the paused count from that list.
     */
    private void showStartDialog() {
        this.filteredTrackers.clear();
        Iterator<TrackerRecord> iterator = this.trackers.iterator();

        while(iterator.hasNext()) {
            TrackerRecord tracker = iterator.next();
            if(tracker.state == 0) {
                this.filteredTrackers.add(tracker);
            }
        }

        this.showTrackerDialog(new StartDialogListener(this), this.filteredTrackers, this.startOptions);
    }

    /**
     * Example: last=9 is gone, two=7 and one=5, so the row becomes last=7, two=5, one null. When
     * one is null, two is not written and keeps 7, the same as the new last. The state is set to
     * 0.
     */
    private void shiftIntervals(Cursor cursor) {
        ContentValues values = new ContentValues();
        values.put("state", 0);
        long recordId = cursor.getLong(0);
        if(!cursor.isNull(3)) {
            values.put("two", cursor.getLong(3));
        }

        long twoEventId = cursor.getLong(2);
        values.putNull("one");
        values.put("last", twoEventId);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.update("time_tracker", values, "_id = ? ", new String[]{Long.toString(recordId)});
    }

    /**
     * No extra items are passed, so every index maps into trackers.
     */
    private void showDeleteDialog() {
        if(this.trackers.size() > 0) {
            this.showTrackerDialog(new DeleteDialogListener(this), this.trackers, null);
        } else {
            Toast.makeText(this.activity, this.noTrackerMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects the state 1 trackers. A single one is stopped without asking and named in the
     * toast, several go to a dialog, and none shows a toast.
     */
    private void stopRunningTracker() {
        this.filteredTrackers.clear();
        Iterator<TrackerRecord> iterator = this.trackers.iterator();

        while(iterator.hasNext()) {
            TrackerRecord tracker = iterator.next();
            if(tracker.state == 1) {
                this.filteredTrackers.add(tracker);
            }
        }

        if(this.filteredTrackers.size() == 1) {
            this.stopTracker(this.filteredTrackers.get(0), true);
            // stopTracker does not touch filteredTrackers, so get(0) still returns the stopped
            // tracker, whose title replaces $1.
            String message = this.onlyOnePausedMessage.replace("$1", this.filteredTrackers.get(0).title);
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        } else if(this.filteredTrackers.size() > 1) {
            this.showTrackerDialog(new StopRunningDialogListener(this), this.filteredTrackers, null);
        } else {
            Toast.makeText(this.activity, this.noOngoingMessage, Toast.LENGTH_SHORT).show();
        }

    }

    private boolean isReuseEventMode() {
        if(this.noteSetting == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any note value other than 0 or 1 is neither mode, so the copied description is kept and no
     * note dialog opens.
     */
    private boolean isNewEventMode() {
        if(this.noteSetting == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeating rows survive a stop with state 0, so the next start dialog lists them again.
     */
    private void deleteStoppedRecords() {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.delete("time_tracker", "repeat = 0 AND state = 0", null);
    }

    /**
     * Defaults to 1 when the preference is unset, matching the constructor.
     */
    public void loadNoteSetting() {
        this.noteSetting = com.android.calendar.CalendarPreferences.getIntPreference(this.activity, "preferences_ay_tracker_note", 1);
    }

    /**
     * Stops every tracker whose current event id equals the changed event's id, without saving an
     * end time. It scans trackers as of the last loadTrackers, and each stop also runs
     * deleteStoppedRecords.
     */
    public void onEventChanged(com.android.calendar.CalendarQuery event) {
        Iterator<TrackerRecord> iterator = this.trackers.iterator();

        while(iterator.hasNext()) {
            TrackerRecord tracker = iterator.next();
            if(tracker.eventId == event.id) {
                this.stopTracker(tracker, false);
            }
        }

    }

    @Override
    public void save(com.android.calendar.EventModel model, com.android.calendar.EventModel originalModel) {
        this.saveEvent(model, originalModel);
    }

    /**
     * Returns true for every item, including ones other than action_tracker, which get no popup.
     */
    public boolean showTrackerMenu(MenuItem item) {
        if(item.getItemId() == R.id.action_tracker) {
            PopupMenu menu = new PopupMenu(this.activity, this.activity.findViewById(R.id.action_tracker));
            menu.inflate(R.menu.pe_time_tracker);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reloads first, so each dialog and its listener index a list that matches the current
        // table and calendar.
        this.loadTrackers();
        switch(item.getItemId()) {
        case R.id.menu_start:
            showStartDialog();
            break;
        case R.id.menu_stop:
            stopRunningTracker();
            break;
        case R.id.menu_delete_record:
            showDeleteDialog();
            break;
        default:
            // Returning false marks the item as not handled here.
            return false;
        }

        return true;
    }
}
