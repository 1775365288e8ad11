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
public class h {
	private static HandlerThread worker;
	/** The handler of the creating thread: completions are posted to it. */
	protected final Handler a;
	private final ContentResolver resolver;

	public h(Context context) {
		resolver = context.getContentResolver();
		a = new Handler();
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
					a.post(new Runnable() {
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

	/** Starts an insert; {@link #a(int, Object, Uri)} gets the new row's Uri. */
	public final void a(final int token, final Object cookie, final Uri uri, final ContentValues values, long delayMs) {
		start(delayMs, new Job() {
			public Object run() {
				return resolver.insert(uri, values);
			}
			public void done(Object result) {
				a(token, cookie, (Uri) result);
			}
		});
	}

	/** Starts an update; {@link #a(int, Object, int)} gets the count of rows changed. */
	public final void a(final int token, final Object cookie, final Uri uri, final ContentValues values,
			final String selection, final String[] args, long delayMs) {
		start(delayMs, new Job() {
			public Object run() {
				return resolver.update(uri, values, selection, args);
			}
			public void done(Object result) {
				a(token, cookie, ((Integer) result).intValue());
			}
		});
	}

	/** Starts applyBatch on the authority; {@link #a(int, Object, ContentProviderResult[])} gets the results. */
	public final void a(final int token, final Object cookie, final String authority,
			final ArrayList<ContentProviderOperation> ops, long delayMs) {
		start(delayMs, new Job() {
			public Object run() throws Exception {
				return resolver.applyBatch(authority, ops);
			}
			public void done(Object result) {
				a(token, cookie, (ContentProviderResult[]) result);
			}
		});
	}

	protected void a(int token, Object cookie, Cursor cursor) {
	}

	protected void a(int token, Object cookie, Uri uri) {
	}

	protected void a(int token, Object cookie, int result) {
	}

	protected void b(int token, Object cookie, int result) {
	}

	protected void a(int token, Object cookie, ContentProviderResult[] result) {
	}
}
