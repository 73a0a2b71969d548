package com.wellaren;

import com.free.facebook.mortda.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.data.forum.ForumModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: the app starts MainActivity under Robolectric against the forum
 * stand-in, and what the account screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		ForumModule module = app.forumManager.getModule(app.configManager.config.ForumModuleId);
		app.credentialStore.setUsername(module, System.getProperty("forum.user"));
		app.credentialStore.setPassword(module, System.getProperty("forum.password"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.settle();
		for (int id : new int[] { R.id.card_account, R.id.card_forum })
			System.out.println(String.join("\n  ", TestApp.card(activity, id)));
		app.forum.stop();
	}
}
