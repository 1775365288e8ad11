package com.android.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;

/**
 * Asynchronous content writer: inserts, updates and batches run one after another on a shared
 * worker thread, after the given delay in ms; each completion is called back on the thread that
 * created the helper.
 */
public class AsyncContentWriter {
	private static HandlerThread worker;
	/** The handler of the creating thread: completions are posted to it. */
	protected final Handler handler;
	private final ContentResolver resolver;

	public AsyncContentWriter(Context context) {
		resolver = context.getContentResolver();
		handler = new Handler();
	}

	static synchronized Handler worker() {
		if (worker == null || !worker.isAlive()) {
			worker = new HandlerThread("content-writer");
			worker.start();
		}
		return new Handler(worker.getLooper());
	}

	/** Runs the job on the worker; a failure is logged and its completion not called. */
	private void start(long delayMs, final Job job) {
		worker().postDelayed(new Runnable() {
			public void run() {
				try {
					final Object result = job.run();
					handler.post(new Runnable() {
						public void run() {
							job.done(result);
						}
					});
				} catch (Exception e) {
					Log.e("h", "content write failed", e);
				}
			}
		}, delayMs);
	}

	private interface Job {
		Object run() throws Exception;
		void done(Object result);
	}

	/** Starts an insert; {@link #onInsertComplete(int, Object, Uri)} gets the new row's Uri. */
	public final void startInsert(final int token, final Object cookie, final Uri uri, final ContentValues values, long delayMs) {
		start(delayMs, new Job() {
			public Object run() {
				return resolver.insert(uri, values);
			}
			public void done(Object result) {
				onInsertComplete(token, cookie, (Uri) result);
			}
		});
	}

	/** Starts an update; {@link #onUpdateComplete(int, Object, int)} gets the count of rows changed. */
	public final void startUpdate(final int token, final Object cookie, final Uri uri, final ContentValues values,
			final String selection, final String[] args, long delayMs) {
		start(delayMs, new Job() {
			public Object run() {
				return resolver.update(uri, values, selection, args);
			}
			public void done(Object result) {
				onUpdateComplete(token, cookie, ((Integer) result).intValue());
			}
		});
	}

	/** Starts applyBatch on the authority; {@link #onBatchComplete(int, Object, ContentProviderResult[])} gets the results. */
	public final void startBatch(final int token, final Object cookie, final String authority,
			final ArrayList<ContentProviderOperation> ops, long delayMs) {
		start(delayMs, new Job() {
			public Object run() throws Exception {
				return resolver.applyBatch(authority, ops);
			}
			public void done(Object result) {
				onBatchComplete(token, cookie, (ContentProviderResult[]) result);
			}
		});
	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	}

	protected void onInsertComplete(int token, Object cookie, Uri uri) {
	}

	protected void onUpdateComplete(int token, Object cookie, int result) {
	}

	protected void onDeleteComplete(int token, Object cookie, int result) {
	}

	protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
	}
}
