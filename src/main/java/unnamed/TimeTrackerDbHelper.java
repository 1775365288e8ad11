/*
 * Opens time_tracker.db at schema version 1 and creates one table. Each row holds a tracker's
 * state, its repeat flag and up to four event ids: first, one, two and last. onUpgrade does
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimeTrackerDbHelper extends SQLiteOpenHelper {
    public TimeTrackerDbHelper(Context context) {
        super(context, "time_tracker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE time_tracker ( _id INTEGER PRIMARY KEY AUTOINCREMENT, first INTEGER, one INTEGER, two INTEGER, last INTEGER, state INTEGER NOT NULL, repeat INTEGER NOT NULL, UNIQUE (_id) ON CONFLICT REPLACE  ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
