package com.wellaren.service.forum;

import android.text.TextUtils;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Scanner;

/**
 * Talks to the module's forum over HTTP: GET config, user and statistics, POST login and logout,
 * each answered in JSON. The forum keeps the session under a cookie.
 */
public class ForumManager {
	private final ForumModule module;
	/** The forum's cookies and the token of a member's session; null drops them. */
	public CookieStore cookieStore;
	public String sessionToken;

	public ForumManager(ForumModule module) {
		this.module = module;
	}

	public ForumModule getModule(long id) {
		return module.id == id ? module : null;
	}

	public void loadConfig(long id) throws Exception {
		getModule(id).config = new ForumConfig(request(getModule(id), "config", null));
	}

	/** Opens a member's session; a missing, empty or wrong name or password opens none. */
	public boolean login(String username, String password) throws Exception {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
			return false;
		JSONObject answer = request(module, "login",
				new JSONObject().put("name", username).put("password", password));
		sessionToken = answer.optString("token", null);
		return sessionToken != null;
	}

	public boolean isLoggedIn() {
		return sessionToken != null;
	}

	/** Sets the module's user to the session's member, or to none for a guest. */
	public void loadUser(long id) throws Exception {
		JSONObject user = isLoggedIn() ? request(getModule(id), "user", null).optJSONObject("user") : null;
		getModule(id).user = user == null ? null : new ForumUser(user);
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) throws Exception {
		JSONObject answer = request(getModule(id), "statistics", null);
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = answer.optBoolean("success");
		result.message = answer.optString("message", null);
		JSONObject data = answer.optJSONObject("data");
		result.data = data == null ? null : new ForumStatistics(data);
		return result;
	}

	/** Ends the session on the forum; false when the forum could not be reached. */
	public boolean signOut(long id) {
		try {
			return request(getModule(id), "logout", new JSONObject()).optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	private JSONObject request(ForumModule module, String path, JSONObject body) throws Exception {
		if (cookieStore == null)
			cookieStore = new CookieManager().getCookieStore();
		URI uri = new URI(module.address).resolve(path);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		for (HttpCookie cookie : cookieStore.get(uri))
			connection.addRequestProperty("Cookie", cookie.toString());
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null)
			for (HttpCookie cookie : HttpCookie.parse(setCookie))
				cookieStore.add(uri, cookie);
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}
}
