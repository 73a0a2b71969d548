/*
 * Keeps each module's username and password in a private SharedPreferences file, under keys made
 * of the field name and the module id, so that the entries of different modules never collide.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumModule;

/** The username and password stored for each forum module; null sets drop them. */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumModule module) {
		// For module 1 the key is "username1"; null comes back when nothing is stored.
		return preferences.getString("username" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password" + module.id, null);
	}

	public void setUsername(ForumModule module, String username) {
		// apply() writes in the background; putting null removes the key, which clears the stored
		// value.
		preferences.edit().putString("username" + module.id, username).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString("password" + module.id, password).apply();
	}
}
