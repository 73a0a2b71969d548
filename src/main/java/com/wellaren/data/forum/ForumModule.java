package com.wellaren.data.forum;

/** A forum of the app: its address, the config that the forum sends and the signed-in user. */
public class ForumModule {
	public final long id;
	public String address;
	public ForumConfig config;
	public ForumUser user;

	public ForumModule(long id, String address) {
		this.id = id;
		this.address = address;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessagingEnabled() {
		return config != null && "1".equals(config.messagingEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}
}
