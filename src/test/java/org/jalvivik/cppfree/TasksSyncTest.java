/*
 * Runs the two-way Google Tasks sync the way the platform runs it, against the server StartTest
 * starts. startSyncService prepares the device, resolves the sync adapter service from the
 * manifest, reads its account type and authority from the XML metadata and binds it; sync then
 * calls startSync through the binder and waits for onFinished. Local edits go through TaskWriter
 * as the screens make them, each followed by Rows.drain, while otherClient edits the same server
 * as a second client. Results are read back as "a=b" rows and "title<parent" server tasks. Every
 * sync-driving test calls startSyncService first, since authority and adapter are set there.
 */
package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

import com.android.calendar.CalendarQueryManager;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.ListInsertCallback;
import org.jalvivik.tasks.data.PendingOperation;
import org.jalvivik.tasks.data.Rows;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;
import org.jalvivik.tasks.sync.OpsContract;
import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Job Y1: the two-way sync with Google Tasks, run as the sync framework runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TasksSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final Account account = new Account("name@example.com", "com.google");
	/**
	 * Set by startSyncService from the adapter's metadata and null before it, so sync needs that
	 * call first.
	 */
	private String authority;
	private ISyncAdapter adapter;
	private final TaskWriter writer = new TaskWriter(app);

	/** The device as the start command prepares it, and the sync adapter the manifest registers, bound as the system binds it. */
	private void startSyncService() throws Exception {
		// prepareDevice starts a fresh server, gives the account the token token-1 and stores the
		// server's root URL where SyncAdapter reads it.
		StartTest.prepareDevice(app);
		Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		ServiceInfo info = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA).serviceInfo;
		XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
		// The empty loop skips to the first start tag, the root element whose attributes are read
		// next.
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		String ns = "http://schemas.android.com/apk/res/android";
		assertEquals("com.google", xml.getAttributeValue(ns, "accountType"));
		authority = xml.getAttributeValue(ns, "contentAuthority");
		Service service = Robolectric.setupService(Class.forName(info.name).asSubclass(Service.class));
		// For a binder of this process, asInterface returns the adapter's own stub, so calls run
		// in process without parcelling.
		adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
	}

	/** A sync as the framework starts it: through the adapter's binder, on the adapter's own thread. */
	private SyncResult sync(Account who, Bundle extras) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// One-element arrays let the anonymous callback hand its results out, since captured
		// locals must be effectively final.
		final SyncResult[] result = new SyncResult[1];
		final Thread[] thread = new Thread[1];
		// The call is made to look as if it came from the system, as the framework's calls do.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult r) {
				result[0] = r;
				// The finishing thread is kept so the caller can join it; the latch alone would
				// let assertions run while that thread may still be working after onFinished.
				thread[0] = Thread.currentThread();
				done.countDown();
			}
		}, authority, who, extras);
		// A pass that never finishes fails the test after 60 s rather than hanging.
		assertTrue(done.await(60, TimeUnit.SECONDS));
		thread[0].join(10000);
		return result[0];
	}

	/** Another client of the same server (the web or a phone). */
	private Tasks otherClient() {
		// A token the tests never reject, so this client keeps working after token-1 is refused.
		GoogleCredential credential = new GoogleCredential().setAccessToken("other-device");
		return new Tasks.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), credential)
				.setApplicationName("other").setRootUrl(StartTest.tasksServer.rootUrl()).build();
	}

	// Local changes made as the screens make them, through the app's TaskWriter.

	private long newList(String title) {
		final long[] id = new long[1];
		// The callback records the new list's id; drain waits for the writes, and the id stays 0
		// if the callback never ran.
		writer.createTaskList(account.name, title, 1, true, new ListInsertCallback(writer) {
			public void onListReady(TaskList list) {
				id[0] = list.taskListId;
			}
		});
		Rows.drain();
		return id[0];
	}

	private long newTask(long listId, String title) {
		org.jalvivik.tasks.data.Task t = new org.jalvivik.tasks.data.Task();
		t.title = title;
		t.tasklist = TaskAccount.findTaskListById(Rows.tree(), listId);
		// Taking the list's root task as parent puts the new task at the top level.
		t.parent = t.tasklist.rootTask;
		writer.insertTask(t, true, null);
		Rows.drain();
		// insertTask fills in taskId, which is read only after the drain.
		return t.taskId;
	}

	/** Drags the task to the top of the parent's sub-tasks, as the tasks screen does. */
	private void drag(long task, long parent, long list) {
		PendingOperation drag = new PendingOperation();
		drag.taskId = task;
		drag.parentId = parent;
		// previousId -1 places the task first among the new parent's sub-tasks.
		drag.previousId = -1;
		drag.listId = list;
		// The move carries the current time; moveTask's writes are not drained here, so they are
		// pending until a later drain or sync.
		drag.updatedTime = System.currentTimeMillis();
		writer.moveTask(drag, true);
	}

	/** The task of this title in the tree the loader builds. */
	private org.jalvivik.tasks.data.Task task(String title) {
		Cursor c = resolver.query(TasksContract.TASKS_URI, new String[] { "_id", "tasklist_id" }, "title = ?",
				new String[] { title }, null);
		c.moveToFirst();
		org.jalvivik.tasks.data.Task t = TaskAccount.findTaskListById(Rows.tree(), c.getLong(1)).findTaskById(c.getLong(0));
		c.close();
		return t;
	}

	private void rename(String title, String newTitle) {
		org.jalvivik.tasks.data.Task t = task(title);
		// The copy keeps the values before the edit, which updateTask receives beside the changed
		// task.
		org.jalvivik.tasks.data.Task before = new org.jalvivik.tasks.data.Task(t);
		t.title = newTitle;
		writer.updateTask(t, before, true);
		Rows.drain();
	}

	/** "a=b" for each row of the query of the columns "a,b", in _id order. */
	private List<String> rows(Uri uri, String columns, String selection, String... args) {
		List<String> out = new ArrayList<String>();
		// Values are read as strings, so a null column shows as "null" and numbers as their
		// digits.
		Cursor c = resolver.query(uri, columns.split(","), selection, args, "_id");
		while (c.moveToNext()) {
			out.add(c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		return out;
	}

	/** The first view of this type on screen. */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The server's live tasks of a list as "title<parent title" (parent empty at top level). */
	private static List<String> serverTasks(Tasks other, String listId) throws Exception {
		List<Task> items = other.tasks().list(listId).execute().getItems();
		List<String> out = new ArrayList<String>();
		for (Task t : items) {
			String parent = "";
			for (Task p : items) {
				// Parents are matched by server id across the whole list; a parent not in the list
				// leaves the empty title.
				if (p.getId().equals(t.getParent())) {
					parent = p.getTitle();
				}
			}
			out.add(t.getTitle() + "<" + parent);
		}
		return out;
	}

	@Test
	public void syncsListsAndTasksBothWays() throws Exception {
		startSyncService();
		Tasks other = otherClient();
		// "@default" names the account's default list on the server.
		String mine = other.tasklists().get("@default").execute().getId();
		other.tasks().insert(mine, new Task().setTitle("from the web")).execute();
		long errands = newList("Errands");
		long milk = newTask(errands, "buy milk");
		long letter = newTask(errands, "post letter");

		SyncResult first = sync(account, new Bundle());
		assertFalse(first.hasError());
		// Splitting "title=google_id" on "=" leaves the list's server id.
		String errandsId = rows(TaskListsContract.TASKLISTS_URI, "title,google_id", "_id = ?", "" + errands).get(0).split("=")[1];
		assertEquals(List.of("buy milk<", "post letter<"), serverTasks(other, errandsId));
		// After the first pass the new local list is on the server and the server's default list
		// is stored here, flagged 1 in its default column.
		assertEquals(List.of("Errands=0", "My Tasks=1"), rows(TaskListsContract.TASKLISTS_URI, "title,is_defalut", null));

		// Between two passes: an edit, a move under another task and a delete here; a new task and
		// a renamed list on the server.
		Thread.sleep(20);
		rename("buy milk", "buy oat milk");
		drag(letter, milk, errands);
		writer.deleteTask(task("from the web"), true);
		Rows.drain();
		other.tasks().insert(mine, new Task().setTitle("call mom")).execute();
		other.tasklists().update(errandsId, new com.google.api.services.tasks.model.TaskList().setTitle("Shopping")).execute();

		SyncResult second = sync(account, new Bundle());
		assertFalse(second.hasError());
		assertEquals(List.of("buy oat milk<", "post letter<buy oat milk"), serverTasks(other, errandsId));
		assertEquals(List.of("call mom<"), serverTasks(other, mine));
		// A parent_id of -1 marks a top-level task: the moved letter now points at milk's local
		// id, the task deleted here is gone from both sides and call mom came down.
		assertEquals(List.of("buy oat milk=-1", "post letter=" + milk, "call mom=-1"),
				rows(TasksContract.TASKS_URI, "title,parent_id", null));
		assertEquals(List.of("Shopping=" + errandsId), rows(TaskListsContract.TASKLISTS_URI, "title,google_id", "_id = ?", "" + errands));
		// An empty ops table shows every pending operation was sent and removed.
		assertTrue(rows(OpsContract.OPS_URI, "op,task_id", null).isEmpty());
	}

	@Test
	public void theLaterChangeWinsWhenBothSidesEditedATask() throws Exception {
		startSyncService();
		Tasks other = otherClient();
		String mine = other.tasklists().get("@default").execute().getId();
		Task one = other.tasks().insert(mine, new Task().setTitle("one")).execute();
		Task two = other.tasks().insert(mine, new Task().setTitle("two")).execute();
		// The first pass brings both tasks down, so each side then edits its own copy.
		sync(account, new Bundle());

		Thread.sleep(20);
		// one is renamed here before the server edits it, two after; the 20 ms pauses keep each
		// pair of times apart.
		rename("one", "one here");
		Thread.sleep(20);
		other.tasks().update(mine, one.getId(), one.setTitle("one there")).execute();
		other.tasks().update(mine, two.getId(), two.setTitle("two there")).execute();
		Thread.sleep(20);
		rename("two", "two here");
		sync(account, new Bundle());

		// Each task ends with the title of its later edit on both sides: the server's for one, the
		// local one for two.
		assertEquals(List.of("one there<", "two here<"), serverTasks(other, mine));
		assertEquals(List.of("one there=" + one.getId(), "two here=" + two.getId()),
				rows(TasksContract.TASKS_URI, "title,google_id", null));
	}

	@Test
	public void aTaskMovedHereIsNotCopiedWhenChangedNorBroughtBackWhenDeletedOnTheServer() throws Exception {
		startSyncService();
		long errands = newList("Errands");
		long milk = newTask(errands, "buy milk");
		long letter = newTask(errands, "post letter");
		long parcel = newTask(errands, "send parcel");
		sync(account, new Bundle());
		sync(account, new Bundle());
		String letterId = rows(TasksContract.TASKS_URI, "tasklist_id,google_id", "_id = ?", "" + letter).get(0).split("=")[1];
		String parcelId = rows(TasksContract.TASKS_URI, "tasklist_id,google_id", "_id = ?", "" + parcel).get(0).split("=")[1];
		String errandsId = rows(TaskListsContract.TASKLISTS_URI, "title,google_id", "_id = ?", "" + errands).get(0).split("=")[1];
		// The moves are still only local and pending when the server changes the same tasks.
		drag(letter, milk, errands);
		drag(parcel, milk, errands);
		Thread.sleep(20);
		Tasks other = otherClient();
		other.tasks().update(errandsId, letterId, new Task().setTitle("post card")).execute();
		other.tasks().delete(errandsId, parcelId).execute();
		sync(account, new Bundle());
		// The server's rename of letter is taken while its local move under milk stays, and
		// parcel, deleted on the server, is not sent back; neither task is duplicated.
		assertEquals(List.of("buy milk=-1", "post card=" + milk), rows(TasksContract.TASKS_URI, "title,parent_id", null));
		assertTrue(rows(OpsContract.OPS_URI, "op,task_id", null).isEmpty());
	}

	@Test
	public void aMoveTheServerFailsIsSentAgainByTheNextSync() throws Exception {
		startSyncService();
		long errands = newList("Errands");
		long milk = newTask(errands, "buy milk");
		long letter = newTask(errands, "post letter");
		sync(account, new Bundle());
		Thread.sleep(20);
		drag(letter, milk, errands);
		// a server in front of the stand-in answers the first move with 503
		boolean[] failed = { false };
		// Port 0 lets the system pick a free loopback port.
		HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		front.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith("/move") && !failed[0]) {
				failed[0] = true;
				// Length -1 sends the 503 with no body; every other request, including any later
				// move, is passed to the server unchanged.
				ex.sendResponseHeaders(503, -1);
				ex.close();
			} else {
				StartTest.tasksServer.handle(ex);
			}
		});
		front.start();
		// Pointing the root URL at the front server routes the adapter's next passes through it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SyncAdapter.ROOT_URL_KEY, "http://127.0.0.1:" + front.getAddress().getPort() + "/").commit();
		// The first pass reports the refused move as an error and the second succeeds, so the move
		// stayed queued and was sent again.
		assertTrue(sync(account, new Bundle()).hasError());
		assertFalse(sync(account, new Bundle()).hasError());
		front.stop(0);
		String errandsId = rows(TaskListsContract.TASKLISTS_URI, "title,google_id", "_id = ?", "" + errands).get(0).split("=")[1];
		assertEquals(List.of("buy milk<", "post letter<buy milk"), serverTasks(otherClient(), errandsId));
		assertEquals(List.of("buy milk=-1", "post letter=" + milk), rows(TasksContract.TASKS_URI, "title,parent_id", null));
	}

	@Test
	public void aRejectedTokenIsDroppedAndANewOneAskedFor() throws Exception {
		startSyncService();
		AccountManager accounts = AccountManager.get(app);
		StartTest.tasksServer.rejectToken("token-1");
		SyncResult rejected = sync(account, new Bundle());
		// The refusal requests a full sync without counting an I/O error, drops the token from the
		// account and stores no list.
		assertTrue(rejected.fullSyncRequested);
		assertEquals(0, rejected.stats.numIoExceptions);
		assertNull(accounts.peekAuthToken(account, "Manage your tasks"));
		assertTrue(rows(TaskListsContract.TASKLISTS_URI, "title,google_id", null).isEmpty());

		// the same adapter asks the device again and gets its new token
		accounts.setAuthToken(account, "Manage your tasks", "token-2");
		assertFalse(sync(account, new Bundle()).hasError());
		// With token-2 the next pass succeeds and stores the server's one list.
		assertEquals(1, rows(TaskListsContract.TASKLISTS_URI, "title,google_id", null).size());
	}

	@Test
	public void listsOfAccountsGoneFromTheDeviceArePurged() throws Exception {
		startSyncService();
		// a list deleted on the server takes its tasks and ops along
		long gone = newList("Gone");
		sync(account, new Bundle());
		// This task is made after the pass, so it and its pending operation exist only here when
		// the server deletes the list.
		newTask(gone, "gone task");
		otherClient().tasklists().delete(rows(TaskListsContract.TASKLISTS_URI, "title,google_id", "_id = ?", "" + gone).get(0).split("=")[1]).execute();
		sync(account, new Bundle());
		assertTrue(rows(TasksContract.TASKS_URI, "title,_id", null).isEmpty());
		assertTrue(rows(OpsContract.OPS_URI, "op,task_id", null).isEmpty());
		// Old and its task are never synced, so only the account's removal can clear them.
		long list = newList("Old");
		newTask(list, "old task");
		AccountManager accounts = AccountManager.get(app);
		accounts.removeAccountExplicitly(account);
		Account other = new Account("other@example.com", "com.google");
		shadowOf(accounts).addAccount(other);
		accounts.setAuthToken(other, "Manage your tasks", "token-3");

		// the other account's sync carries its own token, not the one of the account gone
		StartTest.tasksServer.rejectToken("token-1");
		// Had the pass sent token-1, the refusal would have requested a full sync; false shows it
		// used token-3.
		assertFalse(sync(other, new Bundle()).fullSyncRequested);
		assertTrue(rows(TaskListsContract.TASKLISTS_URI, "title,account", "account = ?", account.name).isEmpty());
		assertTrue(rows(TasksContract.TASKS_URI, "title,_id", null).isEmpty());
		assertTrue(rows(OpsContract.OPS_URI, "op,task_id", null).isEmpty());
		// Only the remaining account's default list is left.
		assertEquals(List.of("My Tasks=" + other.name), rows(TaskListsContract.TASKLISTS_URI, "title,account", null));
	}

	@Test
	public void theSyncButtonAsksForTheTokenAndRequestsTheSyncWithIt() throws Exception {
		Activity activity = StartTest.launch();
		// Rounds of draining, waiting and idling let the loaders and their writes settle before
		// the screen is clicked.
		for (int i = 0; i < 4; i++) {
			Rows.drain();
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		AccountManager accounts = AccountManager.get(app);
		// the account's token is gone: its authenticator asks for consent
		accounts.invalidateAuthToken("com.google", "token-1");
		// With the token invalidated and an authenticator registered, asking for a token starts a
		// consent activity for result.
		shadowOf(accounts).addAuthenticator("com.google");
		Account second = new Account("second@example.com", "com.google");
		shadowOf(accounts).addAccount(second);
		accounts.setAuthToken(second, "Manage your tasks", "token-2");
		// The authority keys the sync status ShadowContentResolver records for each account.
		String authority = "org.jalvivik.cppfree";

		// the sync button of the list shown: its account only
		find(activity.getWindow().getDecorView(), ViewSwitcher.class).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SyncAdapter.REQUEST_CODE, consent.requestCode);
		// A RESULT_OK carrying a token counts as consent; the sync then requested carries that
		// token and the manual flag.
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_AUTHTOKEN, "granted"));
		ShadowLooper.idleMainLooper();
		Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
		assertEquals("granted", extras.getString("token"));
		assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
		assertNull(ShadowContentResolver.getStatus(second, authority));

		// all lists: each account in turn; a refused consent requests no sync for its account
		int requests = ShadowContentResolver.getStatus(account, authority).syncRequests;
		// null asks for every account in turn: the first needs consent again, and the second is
		// not requested until that consent is answered.
		CalendarQueryManager.getInstance(activity).requestAccountSync(null);
		ShadowLooper.idleMainLooper();
		consent = shadowOf(activity).getNextStartedActivityForResult();
		assertNull(ShadowContentResolver.getStatus(second, authority));
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		// The cancelled consent adds no request for the first account, while the second account's
		// request carries its own token-2.
		assertEquals(requests, ShadowContentResolver.getStatus(account, authority).syncRequests);
		assertEquals("token-2", ShadowContentResolver.getStatus(second, authority).syncExtras.getString("token"));
	}
}
