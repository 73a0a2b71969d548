package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.facebook.mortda.R;

import com.wellaren.context.ApplicationContext;
import com.wellaren.task.AsyncLoadTask;

import forumstub.ForumServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app under Robolectric: SoLoader, which Fresco starts, needs a nativeLibraryDir, which
 * Robolectric leaves null. The forum module is pointed at the forum stand-in, run on this machine.
 */
public class TestApp extends ApplicationContext {
	public ForumServer forum;

	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
		super.onCreate();
		try {
			forum = new ForumServer();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		forumManager.getModule(configManager.config.ForumModuleId).address = forum.address();
	}

	/** Waits for the loads in the background and runs what they hand to the UI thread. */
	public static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			AsyncLoadTask.EXECUTOR.submit(() -> {}).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Keeps the loads started from now on waiting until the latch is counted down. */
	public static CountDownLatch holdLoads() throws InterruptedException {
		CountDownLatch holding = new CountDownLatch(1);
		CountDownLatch hold = new CountDownLatch(1);
		AsyncLoadTask.EXECUTOR.execute(() -> {
			holding.countDown();
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
		});
		holding.await();
		return hold;
	}

	/** What a card of the activity shows: its header's title, then each row's label. */
	public static List<String> card(Activity activity, int id) {
		ViewGroup card = activity.findViewById(id);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < card.getChildCount(); i++)
			texts.add(((TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label))
					.getText().toString());
		return texts;
	}
}
