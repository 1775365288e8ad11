package org.jalvivik.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no question about one object. Its positive button reports the object's id to the
 * listener given to {@link #show(PageEventSource)}.
 */
public class ConfirmDialog implements DialogInterface.OnClickListener {
    private final Context context;
    private final long id;
    private final String message;
    private PageEventSource listener;

    public ConfirmDialog(Context context, long id, String message) {
        this.context = context;
        this.id = id;
        this.message = message;
    }

    public ConfirmDialog(Context context, long id, int messageRes) {
        this(context, id, context.getString(messageRes));
    }

    /** Sets the listener and shows the question. */
    public void show(PageEventSource listener) {
        this.listener = listener;
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onEvent(id);
    }
}
