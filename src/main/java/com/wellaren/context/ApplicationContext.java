package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.CredentialStore;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.service.forum.ForumManager;

/**
 * The app's Application: its config, the manager of the configured forum module and the stored
 * credentials, reached by the screens through getApplicationContext().
 */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		configManager = new ConfigManager(this);
		forumManager = new ForumManager(new ForumModule(
				configManager.config.ForumModuleId, configManager.config.ForumAddress));
		credentialStore = new CredentialStore(this);
	}
}
