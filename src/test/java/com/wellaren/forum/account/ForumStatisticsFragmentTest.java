/*
 * Drives the statistics screen under Robolectric against the forum that TestApp runs: each test
 * edits the forum's data or settings, starts ForumStatisticsActivity for module 1, settles the
 * background loads and reads the statistics card as header title plus "label value" strings. The
 * forum is stopped after every test, and the refresh checks rely on AsyncLoadTask's single queue.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.facebook.mortda.R;
import com.wellaren.TestApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticsItem;
import com.wellaren.task.AsyncLoadTask;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	private TestApp app;
	private JSONObject settings;
	private ForumStatisticsActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (TestApp) RuntimeEnvironment.getApplication();
		// The forum's settings object; tests put flags into it before start to change the forum's
		// answers.
		settings = app.forum.data.getJSONObject("settings");
	}

	@After
	public void stopForum() {
		app.forum.stop();
	}

	private void start() throws Exception {
		// The extra must be a long: getLongExtra reads an int extra as the default 0.
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
				new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		TestApp.settle();
	}

	private ForumStatisticsFragment fragment() {
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The card's header title, then each row's label and value. */
	private List<String> rows(CardViewNative card) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < card.getChildCount(); i++) {
			View row = card.getChildAt(i);
			// Row 0 is the header; each later row joins its label and value with one space.
			texts.add(i == 0 ? ((TextView) row.findViewById(R.id.card_header_title)).getText().toString()
					: ((TextView) row.findViewById(R.id.row_label)).getText() + " "
							+ ((TextView) row.findViewById(R.id.row_value)).getText());
		}
		return texts;
	}

	private List<String> rows() {
		return rows(activity.findViewById(R.id.card_statistics_stats));
	}

	private void addThread() throws Exception {
		// An empty thread in the forum's data, so the next load counts one more thread.
		app.forum.data.getJSONArray("threads").put(new JSONObject().put("posts", new JSONArray()));
	}

	private void assertEmpty(String toast) {
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStatisticsRowShowsTheForumsStatistics() throws Exception {
		JSONArray posts = app.forum.data.getJSONArray("threads").getJSONObject(1).getJSONArray("posts");
		// The 1000 extra posts in the second thread raise Posts from 3 to 1,003, shown with a
		// grouping comma, and with them Active members reads 3 rather than 2.
		for (int i = 0; i < 1000; i++)
			posts.put(new JSONObject().put("author", "3"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.settle();
		CardViewNative forumCard = main.findViewById(R.id.card_forum);
		// The last forum row is Statistics for a guest; its recorded intent starts this screen, so
		// the way in from the account screen is tested too.
		forumCard.getChildAt(forumCard.getChildCount() - 1).performClick();
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		TestApp.settle();
		assertEquals(Arrays.asList("Statistics", "Threads 2", "Posts 1,003", "Members 3", "Active members 3",
				"Online 1", "Guests online 1"), rows());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void hiddenOnlineCountsAreLeftOut() throws Exception {
		// When the forum hides online counts, the two online rows are left out rather than shown
		// empty.
		settings.put("onlineHidden", true);
		start();
		assertEquals(Arrays.asList("Statistics", "Threads 2", "Posts 3", "Members 3", "Active members 2"), rows());
	}

	@Test
	public void aRefusalShowsTheEmptyViewAndTheForumsMessage() throws Exception {
		// A refusal leaves the card hidden, shows the empty view and toasts the forum's message.
		settings.put("statisticsForMembers", true);
		start();
		assertEmpty("Statistics are for members only.");
	}

	@Test
	public void noAnswerShowsTheEmptyViewAlone() throws Exception {
		// With the forum stopped no answer arrives; the empty view shows and no toast is made, so
		// the latest toast text is null.
		app.forum.stop();
		start();
		assertEmpty(null);
	}

	@Test
	public void longValuesAreCutAndATapToastsTheWholeValue() throws Exception {
		start();
		// The card is built directly to test the cut: the 25-character value shows as its first 19
		// characters and "...", while the 20-character value is shown whole.
		ForumStatisticsFragment.StatisticsCard card = fragment().new StatisticsCard(app);
		StatisticsItem item = new StatisticsItem();
		item.label = "Posts";
		item.value = "1,234,567,890,123,456,789";
		StatisticsItem twenty = new StatisticsItem();
		twenty.label = "Threads";
		twenty.value = "12345678901234567890";
		card.items = Arrays.asList(item, twenty);
		card.init();
		CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
		view.replaceCard(card);
		assertEquals(Arrays.asList("Statistics", "Posts 1,234,567,890,123,4...", "Threads 12345678901234567890"),
				rows(view));
		// Child 1 is the cut row, and tapping it toasts the whole value.
		view.getChildAt(1).performClick();
		assertEquals(item.value, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		start();
		addThread();
		CountDownLatch hold = TestApp.holdLoads();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The two refreshes leave one queued task while the held load blocks the executor.
		assertEquals(1, AsyncLoadTask.EXECUTOR.getQueue().size());
		hold.countDown();
		TestApp.settle();
		// The released refresh counts the added thread, 2 at start and now 3; result 111 then
		// reloads after one more thread and shows 4.
		assertEquals("Threads 3", rows().get(1));
		addThread();
		fragment().onActivityResult(111, 0, null);
		TestApp.settle();
		assertEquals("Threads 4", rows().get(1));
	}

	@Test
	public void theThemePicksTheLayoutsAndTheActionBarColourTheIcon() throws Exception {
		start();
		// The shipped config gives a white refresh icon; the second start, with the dark theme and
		// the #FFEB3B bar, gives the dark title colour and a black icon.
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		app.configManager.config.PrimaryBgColor = "DARK";
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		start();
		TextView title = activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(R.drawable.ic_refresh_black_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}
}
