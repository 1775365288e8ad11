/*
 * Stand-in for the Google Tasks server (REST API tasks/v1), which can't be reached here.
 * A small in-memory server on 127.0.0.1 with a port chosen at start. It serves the 11 calls the sync
 * code makes: task lists get @default, list, insert, update, delete; tasks list (showDeleted,
 * showCompleted, showHidden, updatedMin), insert and move (parent, previous), update, delete, clear.
 * It keeps real state (ids, updated stamps, positions among siblings, parents, hidden, deleted),
 * answers in the API's JSON, wants a bearer token and answers 401 to a token it was told to reject.
 */
package org.jalvivik.stubs;

import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.google.api.services.tasks.model.Tasks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TasksServer implements HttpHandler {
	private static final long GAP = 1L << 32;

	private final HttpServer server;
	private final AndroidJsonFactory json = new AndroidJsonFactory();
	private final Map<String, TaskList> lists = new LinkedHashMap<String, TaskList>();
	private final Map<String, List<Task>> tasks = new HashMap<String, List<Task>>();
	private final HashSet<String> rejected = new HashSet<String>();
	private final String defaultList;
	private int lastId;
	private long lastStamp;

	/** An HTTP failure with its status. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private TasksServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		defaultList = newList("My Tasks").getId();
	}

	/** Starts a server with one default list, on a free loopback port. */
	public static TasksServer start() {
		try {
			TasksServer s = new TasksServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The root URL to give the client (Tasks.Builder.setRootUrl). */
	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** From now on, requests with this bearer token get 401. */
	public synchronized void rejectToken(String token) {
		rejected.add(token);
	}

	private DateTime stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return new DateTime(lastStamp, 0);
	}

	private TaskList newList(String title) {
		TaskList list = new TaskList().setKind("tasks#taskList").setId("L" + (++lastId)).setTitle(title).setUpdated(stamp());
		lists.put(list.getId(), list);
		tasks.put(list.getId(), new ArrayList<Task>());
		return list;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		synchronized (this) {
			try {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !auth.startsWith("Bearer ") || rejected.contains(auth.substring(7))) {
					throw new Failure(401, "Invalid Credentials");
				}
				String path = ex.getRequestURI().getPath();
				int root = path.indexOf("/tasks/v1/");
				if (root < 0) {
					throw new Failure(404, "Not Found");
				}
				answer = serve(ex.getRequestMethod(), path.substring(root + 10).split("/"), query(ex), ex);
				if (answer == null) {
					status = 204;
				}
			} catch (Failure f) {
				status = f.status;
				answer = "{\"error\":{\"code\":" + status + ",\"message\":\"" + f.getMessage() + "\",\"errors\":[{\"reason\":\""
						+ f.getMessage() + "\",\"message\":\"" + f.getMessage() + "\"}]}}";
			}
		}
		byte[] body = answer == null ? new byte[0]
				: (answer instanceof String ? (String) answer : json.toString(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private <T> T body(HttpExchange ex, Class<T> type) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return json.fromInputStream(in, StandardCharsets.UTF_8, type);
	}

	private Object serve(String method, String[] p, Map<String, String> q, HttpExchange ex) throws Failure, IOException {
		if (p.length >= 3 && p[0].equals("users") && p[2].equals("lists")) {
			if (p.length == 3 && method.equals("GET")) {
				return new TaskLists().setKind("tasks#taskLists").setItems(new ArrayList<TaskList>(lists.values()));
			}
			if (p.length == 3 && method.equals("POST")) {
				return newList(body(ex, TaskList.class).getTitle());
			}
			TaskList list = list(p.length == 4 && p[3].equals("@default") ? defaultList : p[3]);
			switch (method) {
			case "GET":
				return list;
			case "PUT":
				return list.setTitle(body(ex, TaskList.class).getTitle()).setUpdated(stamp());
			case "DELETE":
				if (list.getId().equals(defaultList)) {
					throw new Failure(400, "Invalid Value");
				}
				lists.remove(list.getId());
				tasks.remove(list.getId());
				return null;
			}
		} else if (p.length >= 3 && p[0].equals("lists")) {
			String listId = list(p[1]).getId();
			List<Task> all = tasks.get(listId);
			if (p.length == 3 && p[2].equals("clear") && method.equals("POST")) {
				for (Task t : all) {
					if (t.getCompleted() != null && !Boolean.TRUE.equals(t.getHidden())) {
						t.setHidden(true).setUpdated(stamp());
					}
				}
				return null;
			}
			if (p.length == 3 && method.equals("GET")) {
				return new Tasks().setKind("tasks#tasks").setItems(select(all, q));
			}
			if (p.length == 3 && method.equals("POST")) {
				Task t = new Task().setKind("tasks#task").setId(listId + "T" + (++lastId));
				content(t, body(ex, Task.class));
				place(all, t, q.get("parent"), q.get("previous"));
				all.add(t);
				return t.setUpdated(stamp());
			}
			Task t = task(all, p[3]);
			if (p.length == 5 && p[4].equals("move") && method.equals("POST")) {
				for (String up = q.get("parent"); up != null; up = task(all, up).getParent()) {
					if (up.equals(t.getId())) {
						throw new Failure(400, "Invalid Value");
					}
				}
				place(all, t, q.get("parent"), q.get("previous"));
				return t.setUpdated(stamp());
			}
			if (p.length == 4 && method.equals("PUT")) {
				content(t, body(ex, Task.class));
				return t.setUpdated(stamp());
			}
			if (p.length == 4 && method.equals("DELETE")) {
				delete(all, t);
				return null;
			}
		}
		throw new Failure(404, "Not Found");
	}

	private TaskList list(String id) throws Failure {
		TaskList list = lists.get(id);
		if (list == null) {
			throw new Failure(404, "Not Found");
		}
		return list;
	}

	/** A task of the list that is not deleted. */
	private static Task task(List<Task> all, String id) throws Failure {
		for (Task t : all) {
			if (t.getId().equals(id) && !Boolean.TRUE.equals(t.getDeleted())) {
				return t;
			}
		}
		throw new Failure(404, "Not Found");
	}

	private static List<Task> select(List<Task> all, Map<String, String> q) {
		long min = q.containsKey("updatedMin") ? DateTime.parseRfc3339(q.get("updatedMin")).getValue() : Long.MIN_VALUE;
		List<Task> items = new ArrayList<Task>();
		for (Task t : all) {
			if ((!Boolean.TRUE.equals(t.getDeleted()) || "true".equals(q.get("showDeleted")))
					&& (!Boolean.TRUE.equals(t.getHidden()) || "true".equals(q.get("showHidden")))
					&& (t.getCompleted() == null || !"false".equals(q.get("showCompleted")))
					&& t.getUpdated().getValue() >= min) {
				items.add(t);
			}
		}
		return items;
	}

	private static DateTime date(DateTime d) {
		return d == null || Data.isNull(d) ? null : d;
	}

	/** Takes the writable fields of a request body; the status decides whether a completion time stays. */
	private void content(Task t, Task in) {
		boolean done = "completed".equals(in.getStatus());
		DateTime completed = date(in.getCompleted());
		t.setTitle(in.getTitle()).setNotes(in.getNotes()).setDue(date(in.getDue()))
				.setStatus(done ? "completed" : "needsAction")
				.setCompleted(done ? (completed != null ? completed : stamp()) : null);
		if (Boolean.TRUE.equals(in.getDeleted())) {
			t.setDeleted(true);
		}
	}

	/** Puts the task under the parent right after previous (first when none), renumbering the siblings when no gap is left. */
	private void place(List<Task> all, Task t, String parent, String previous) throws Failure {
		if (parent != null) {
			task(all, parent);
		}
		List<Task> siblings = new ArrayList<Task>();
		for (Task s : all) {
			if (s != t && !Boolean.TRUE.equals(s.getDeleted()) && java.util.Objects.equals(s.getParent(), parent)) {
				siblings.add(s);
			}
		}
		siblings.sort((a, b) -> a.getPosition().compareTo(b.getPosition()));
		int at = 0;
		if (previous != null) {
			Task prev = task(all, previous);
			at = siblings.indexOf(prev) + 1;
			if (at == 0) {
				throw new Failure(400, "Invalid Value");
			}
		}
		long low = at == 0 ? 0 : Long.parseLong(siblings.get(at - 1).getPosition());
		long high = at == siblings.size() ? low + 2 * GAP : Long.parseLong(siblings.get(at).getPosition());
		t.setParent(parent);
		if (high - low > 1) {
			t.setPosition(String.format("%020d", (low + high) / 2));
			return;
		}
		siblings.add(at, t);
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setPosition(String.format("%020d", (i + 1) * GAP)).setUpdated(stamp());
		}
	}

	/** Marks the task and its subtasks deleted. */
	private void delete(List<Task> all, Task t) {
		t.setDeleted(true).setUpdated(stamp());
		for (Task s : all) {
			if (t.getId().equals(s.getParent()) && !Boolean.TRUE.equals(s.getDeleted())) {
				delete(all, s);
			}
		}
	}
}
