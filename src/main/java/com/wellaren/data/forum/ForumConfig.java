package com.wellaren.data.forum;

import org.json.JSONObject;

/** The forum's config flags, "1" for on, as the forum sends them; null when it sends none. */
public class ForumConfig {
	public String peopleVisibleToGuests;
	public String signUpEnabled;
	public String guestSearchEnabled;
	public String messagingEnabled;
	public String conversationEnabled;
	public String restricted;

	public ForumConfig(JSONObject json) {
		peopleVisibleToGuests = json.optString("peopleVisibleToGuests", null);
		signUpEnabled = json.optString("signUpEnabled", null);
		guestSearchEnabled = json.optString("guestSearchEnabled", null);
		messagingEnabled = json.optString("messagingEnabled", null);
		conversationEnabled = json.optString("conversationEnabled", null);
		restricted = json.optString("restricted", null);
	}
}
