/*
 * Parses the forum's statistics JSON into six nullable counts, mapping each JSON name onto its
 * field.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/** The forum's statistics; each is null when the forum does not report it. */
public class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;

	public ForumStatistics(JSONObject json) {
		totalThreads = number(json, "threads");
		totalPosts = number(json, "posts");
		totalMembers = number(json, "members");
		activeMembers = number(json, "activeMembers");
		totalOnline = number(json, "online");
		guestOnline = number(json, "guestsOnline");
	}

	private static Integer number(JSONObject json, String name) {
		// has() keeps an absent key as null, apart from a present one; optInt gives 0 for a
		// present value that is not a number, so "threads":"x" becomes 0.
		return json.has(name) ? json.optInt(name) : null;
	}
}
