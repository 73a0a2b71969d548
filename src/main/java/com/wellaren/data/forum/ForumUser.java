/*
 * Reads the member's id, name and avatar address from the forum's user JSON, each null when
 * absent.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/** The signed-in member. */
public class ForumUser {
	public String userId;
	public String userName;
	public String avatarUrl;

	public ForumUser(JSONObject json) {
		userId = json.optString("userId", null);
		userName = json.optString("userName", null);
		avatarUrl = json.optString("avatarUrl", null);
	}
}
