/*
 * Runs content resolver operations on one worker thread shared by every instance and hands each
 * result back on the creating handler's thread through the matching complete hook. startQuery
 * wraps the call in a WorkerArgs message for the worker handler; the worker stores the result in
 * the same WorkerArgs and sends it back with the operation code in arg1, which handleMessage
 * dispatches. The resolver is held weakly, so once it is collected the worker drops requests
 * without a reply.
 */
package com.android.calendar.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BackgroundQueryHandler extends Handler {
    /**
     * Created on first use under the class lock, so all instances share one worker thread; nothing
     * here stops it.
     */
    private static Looper workerLooper = null;
    /**
     * Colour for extra entries, set on the worker thread before extra rows are built.
     */
    static int taskColor = 0;
    Context context;
    final WeakReference<ContentResolver> resolverRef;
    private Handler handler;

    public BackgroundQueryHandler(ContentResolver cr, Context c) {
        this.context = c;
        this.resolverRef = new WeakReference<>(cr);
        synchronized (BackgroundQueryHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        this.handler = createHandler(workerLooper);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned.
     */
    protected Handler createHandler(Looper looper) {
        return new QueryWorkerHandler(this, looper);
    }

    /**
     * Removes worker messages with this token that have not started yet; an operation already
     * running still replies.
     */
    public final void cancelOperation(int token) {
        this.handler.removeMessages(token);
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        // The token becomes the message's what so cancelOperation can find it, and arg1 = 1 marks
        // a query for both handlers.
        Message msg = this.handler.obtainMessage(token);
        msg.arg1 = 1;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        args.orderBy = orderBy;
        args.cookie = cookie;
        msg.obj = args;
        this.handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        int token = msg.what;
        switch (msg.arg1) {
            case 1:
                onQueryComplete(token, args.cookie, (Cursor) args.result);
                return;
            case 2:
                onInsertComplete(token, args.cookie, (Uri) args.result);
                return;
            case 3:
                onUpdateComplete(token, args.cookie, ((Integer) args.result).intValue());
                return;
            case 4:
                onDeleteComplete(token, args.cookie, (Integer) args.result);
                return;
            default:
                return;
        }
    }
}
