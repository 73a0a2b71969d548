/*
 * Stand-in for the forum's server, which can't be had here: an HTTP server on this machine, on the
 * JDK's com.sun.net.httpserver, that answers the app's requests from forum.json beside it (its
 * settings, members and threads). It keeps sessions under a cookie, one for each visitor; a sign-in
 * with a member's name and password makes the session that member's.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	/** The forum's data, read from forum.json; a change shows in the next answer. */
	public final JSONObject data;
	private final HttpServer server;
	/** Open sessions: the cookie's value, and the member's id or "" for a guest. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	public ForumServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum/forumstub/forum.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to point the forum module at. */
	public String address() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			answer = answer(exchange).toString();
		} catch (Exception ex) {
			status = 404;
			answer = "{}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(HttpExchange exchange) throws Exception {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null ? "" : cookie.replaceFirst("^session=", "");
		if (!sessions.containsKey(session)) {
			session = UUID.randomUUID().toString();
			sessions.put(session, "");
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
		}
		JSONObject settings = data.getJSONObject("settings");
		JSONArray members = data.getJSONArray("members");
		JSONObject member = null;
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getString("userId").equals(sessions.get(session)))
				member = members.getJSONObject(i);

		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			return settings;
		case "/login":
			JSONObject login = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.getString("userName").equals(login.optString("name"))
						&& m.getString("password").equals(login.optString("password"))) {
					sessions.put(session, m.getString("userId"));
					return new JSONObject().put("success", true).put("token", session);
				}
			}
			return new JSONObject().put("success", false).put("message", "Wrong name or password.");
		case "/user":
			return member == null ? new JSONObject() : new JSONObject().put("user",
					new JSONObject(member, new String[] { "userId", "userName", "avatarUrl" }));
		case "/logout":
			sessions.remove(session);
			return new JSONObject().put("success", true);
		case "/statistics":
			if (settings.optBoolean("statisticsForMembers") && member == null)
				return new JSONObject().put("success", false).put("message", "Statistics are for members only.");
			JSONArray threads = data.getJSONArray("threads");
			int posts = 0;
			Set<String> authors = new HashSet<>();
			for (int i = 0; i < threads.length(); i++) {
				JSONArray thread = threads.getJSONObject(i).getJSONArray("posts");
				posts += thread.length();
				for (int j = 0; j < thread.length(); j++)
					authors.add(thread.getJSONObject(j).getString("author"));
			}
			int active = 0;
			for (int i = 0; i < members.length(); i++)
				if (authors.contains(members.getJSONObject(i).getString("userId")))
					active++;
			JSONObject statistics = new JSONObject().put("threads", threads.length()).put("posts", posts)
					.put("members", members.length()).put("activeMembers", active);
			if (!settings.optBoolean("onlineHidden"))
				statistics.put("online", sessions.size())
						.put("guestsOnline", Collections.frequency(sessions.values(), ""));
			return new JSONObject().put("success", true).put("data", statistics);
		}
		throw new IllegalArgumentException(exchange.getRequestURI().getPath());
	}
}
