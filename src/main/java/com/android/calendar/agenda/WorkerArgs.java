package com.android.calendar.agenda;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;

/** One resolver request on its way to the worker thread and its result on the way back. */
class WorkerArgs {
    Uri uri;
    Handler handler;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String orderBy;
    Object result;
    Object cookie;
    ContentValues values;
}
