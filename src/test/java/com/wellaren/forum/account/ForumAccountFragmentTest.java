/*
 * Drives the forum account screen under Robolectric against the forum that TestApp runs on this
 * machine. Each test edits the forum's settings or the stored credentials, starts MainActivity,
 * waits with TestApp.settle for the background loads, and then reads the cards' texts or taps
 * their rows. Started screens are checked through the intents that Robolectric records, and each
 * of these must carry module id 1. The forum is stopped after every test, and most helpers need
 * start to have set activity first.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.free.facebook.mortda.R;
import com.wellaren.TestApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.AsyncLoadTask;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	private TestApp app;
	/**
	 * The forum's settings object; tests put flags into it before a load to change what the screen
	 * shows.
	 */
	private JSONObject settings;
	private ForumModule module;
	private AppCompatActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (TestApp) RuntimeEnvironment.getApplication();
		settings = app.forum.data.getJSONObject("settings");
		// Id 1 must be the configured module, since getModule returns null for any other id.
		module = app.forumManager.getModule(1);
	}

	@After
	public void stopForum() {
		app.forum.stop();
	}

	private void start() throws Exception {
		// As below Android 7, or for a target from Android 9: a start from outside an activity needs a new task.
		app.getApplicationInfo().targetSdkVersion = 28;
		// setup() takes the activity through create, start and resume; settle then waits for the
		// queued loads and runs their results on the main looper.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.settle();
	}

	private void store(String username, String password) {
		// Stored before start or a reload so that the screen's load finds them.
		app.credentialStore.setUsername(module, username);
		app.credentialStore.setPassword(module, password);
	}

	private ForumAccountFragment fragment() {
		// BaseFragment.show puts the fragment in android.R.id.content, so that is where to look it
		// up.
		return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private List<String> card(int id) {
		return TestApp.card(activity, id);
	}

	private void tap(int cardId, String label) {
		CardViewNative card = activity.findViewById(cardId);
		// A row's child index matches its place in the card's texts, with the header at 0, so the
		// label's index picks the view to click.
		card.getChildAt(card(cardId).indexOf(label)).performClick();
	}

	private Intent started(Class<?> screen) {
		// Each call takes the oldest start recorded on the application and checks both its target
		// and its module id; a missing ARG_MODULE_ID reads 0 and fails the check.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	/** The image that the account card's header asks for. */
	private String avatar() {
		// The controller's text includes the requested uri, which the tests match as a substring.
		return ((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController().toString();
	}

	private int iconOf(MenuItem item) {
		// The resource id that the item's icon drawable was created from, as Robolectric records
		// it.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	@Test
	public void aGuestSeesTheAccountAndForumCards() throws Exception {
		start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		// Once the loads have settled, the progress view must be gone, and a guest's header asks
		// for the light default avatar.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertTrue(avatar().contains("uri=res:/" + R.drawable.default_avatar_light + ","));
	}

	@Test
	public void theForumsFlagsHideSignUpAndPeople() throws Exception {
		// Flags are "1" for on, so "0" turns both off and the guest loses the Sign up and People
		// rows.
		settings.put("signUpEnabled", "0").put("peopleVisibleToGuests", "0");
		start();
		assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void aStoredMemberIsSignedIn() throws Exception {
		store("alice", "alice-secret");
		settings.put("peopleVisibleToGuests", "0");
		start();
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), card(R.id.card_account));
		// A signed-in member keeps the People row although guests may not see it.
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		assertTrue(avatar().contains("uri=http://localhost/avatars/alice.png,"));
	}

	@Test
	public void aWrongPasswordLeavesAGuest() throws Exception {
		store("alice", "wrong");
		start();
		// The login fails, so no session token is kept and the guest cards show.
		assertFalse(app.forumManager.isLoggedIn());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void aRestrictedModuleHidesPeopleFromMembers() throws Exception {
		store("alice", "alice-secret");
		// A restricted module takes People away even from a signed-in member.
		settings.put("restricted", "1");
		start();
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void guestRowsStartTheirScreens() throws Exception {
		start();
		// Statistics and People are plain starts; Sign in and Sign up are started for a result,
		// with request codes 3 and 7.
		tap(R.id.card_forum, "Statistics");
		started(ForumStatisticsActivity.class);
		tap(R.id.card_forum, "People");
		started(ForumPeopleActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		tap(R.id.card_account, "Sign in");
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		tap(R.id.card_account, "Sign up");
		ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void memberRowsStartTheirScreens() throws Exception {
		store("alice", "alice-secret");
		// With conversations enabled, their row appears between Messages and Profile.
		settings.put("conversationEnabled", "1");
		start();
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				card(R.id.card_account));
		tap(R.id.card_account, "Messages");
		started(ForumMessageActivity.class);
		tap(R.id.card_account, "Conversations");
		started(ForumConversationActivity.class);
		tap(R.id.card_account, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		// The profile screen receives the member's name and the forum's user id, both as strings.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksThenEndsTheSession() throws Exception {
		store("alice", "alice-secret");
		start();
		tap(R.id.card_account, "Sign out");
		// The negative button cancels, so the member's name still heads the card after settling.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.settle();
		assertEquals("alice", card(R.id.card_account).get(0));

		tap(R.id.card_account, "Sign out");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(prompt).getMessage().toString());
		// Confirming signs out: the module's user, both stored credentials, the cookies and the
		// session token must all be cleared, and the guest cards return.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle();
		assertNull(module.user);
		assertNull(app.credentialStore.getUsername(module));
		assertNull(app.credentialStore.getPassword(module));
		assertNull(app.forumManager.cookieStore);
		assertNull(app.forumManager.sessionToken);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		// The member's session is gone from the forum: only this new guest is online.
		ForumStatistics statistics = app.forumManager.getStatistics(1).data;
		// request() makes a fresh cookie store because the old one is null, so this call goes
		// without the member's cookies and counts as the one guest online.
		assertEquals(1, (int) statistics.totalOnline);
		assertEquals(1, (int) statistics.guestOnline);
	}

	@Test
	public void signOutInAnotherHostShowsTheGuestCards() throws Exception {
		store("alice", "alice-secret");
		// The fragment is hosted by ForumSettingsActivity, which has no onSignedOut, and sign-out
		// there must still bring back the guest cards.
		activity = Robolectric.buildActivity(ForumSettingsActivity.class).setup().get();
		BaseFragment.show(activity, new ForumAccountFragment(), 1);
		TestApp.settle();
		tap(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void searchShowsForGuestSearchOrAMemberAndStartsTheSearch() throws Exception {
		start();
		// Search starts out hidden, because the forum does not enable guest search.
		assertFalse(fragment().searchItem.isVisible());

		settings.put("guestSearchEnabled", "1");
		// The module's config is dropped before each refresh, so that the changed flag is read
		// anew.
		module.config = null;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		TestApp.settle();
		assertTrue(fragment().searchItem.isVisible());

		settings.put("guestSearchEnabled", "0");
		// With guest search off again, a signed-in member must still see the search item.
		store("alice", "alice-secret");
		module.config = null;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		TestApp.settle();
		MenuItem search = fragment().searchItem;
		assertTrue(search.isVisible());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("rules", true);
		Intent intent = started(ForumSearchActivity.class);
		assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void refreshReloadsButNotWhileALoadRuns() throws Exception {
		start();
		store("alice", "alice-secret");
		// holdLoads blocks the executor's single thread, so the refreshes wait in the queue
		// instead of running.
		CountDownLatch hold = TestApp.holdLoads();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Two refreshes while a load is pending leave only one queued task, so the second is not
		// queued.
		assertEquals(1, AsyncLoadTask.EXECUTOR.getQueue().size());
		hold.countDown();
		TestApp.settle();
		// Once released, that one refresh picks up the credentials stored after start and signs
		// in.
		assertEquals("alice", card(R.id.card_account).get(0));
	}

	@Test
	public void onlyResult111Reloads() throws Exception {
		start();
		store("alice", "alice-secret");
		// Result code 3 with result 0 leaves the guest cards; 111 reloads, and the credentials
		// stored after start then sign the member in.
		fragment().onActivityResult(3, 0, null);
		TestApp.settle();
		assertEquals("Account", card(R.id.card_account).get(0));
		fragment().onActivityResult(111, 0, null);
		TestApp.settle();
		assertEquals("alice", card(R.id.card_account).get(0));
	}

	@Test
	public void themeAndActionBarColourPickLayoutsAndIcons() throws Exception {
		store("alice", "alice-secret");
		start();
		TextView title = activity.findViewById(R.id.card_header_title);
		// With the config as shipped, the header title has the light theme's colour and the search
		// icon is white.
		assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
		assertEquals(R.drawable.ic_search_white_24dp, iconOf(fragment().searchItem));

		app.configManager.config.PrimaryBgColor = "DARK";
		// By ColorUtils.getContrastColor's weights, #FFEB3B comes out at about 221 (0.299·255 +
		// 0.587·235 + 0.114·59), at or above 128, which is the black case; the test expects the
		// black search icon.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		((MainActivity) activity).onSignedOut();
		TestApp.settle();
		title = activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		// Under the dark theme, row labels are white.
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
		assertEquals(R.drawable.ic_search_black_24dp, iconOf(fragment().searchItem));
	}
}
