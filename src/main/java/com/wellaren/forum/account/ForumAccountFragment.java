/*
 * Shows one forum module's account screen as two cards: one with account actions that depend on
 * sign-in state, and one with forum-wide links. Once the activity exists, the module id is read
 * from the arguments, both cards are hidden and a background load runs; it fetches the config,
 * logs in with stored credentials when no user is loaded and no session exists, and then loads the
 * user. When the load ends, both cards are rebuilt from the module's current state, shown, and the
 * progress bar fades out. The options menu offers refresh and, under MainActivity, a search box
 * that opens a search screen. Each card row carries a string key that its click listener maps to
 * an activity launch with the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.facebook.mortda.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own search view listener, so menu setup can register it with `this`.
 */
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Holds the most recent load; refresh reads its status so a second load is not started while
	 * one is running, and every reload creates a new instance.
	 */
	private LoadAccountTask loadTask;
	private SearchView searchView;
	/**
	 * Kept so onQueryTextSubmit can collapse the search box after launching the search; null until
	 * the menu is built.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Holds the config, forum manager and credential store that every other method reads; set in
	 * onCreate, so nothing may use it before that.
	 */
	protected ApplicationContext context;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Passed to the forum manager calls and to every activity this fragment launches;
	 * Bundle.getLong gives 0 when the argument is absent.
	 */
	protected long moduleId;
	/**
	 * The load task fills this module's config and user, and the card builders read them to decide
	 * which rows and titles to show.
	 */
	private ForumModule forumAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the exact string "DARK" picks the dark layout; any other value falls through to the
		// light one.
		if (context.configManager.config.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumAccount = context.forumManager.getModule(moduleId);
		// Both cards start hidden and become visible only in the load task's onPostExecute, so a
		// failed or detached load leaves them hidden.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		loadTask = new LoadAccountTask();
		// The first load starts only after the module and both card views are set, because
		// onPostExecute writes to all three.
		loadTask.execute(new Void[0]);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any failure in menu setup, such as an unparsable action-bar colour, is logged and leaves
		// the menu as inflated.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search appears only when guests may search or the user is signed in, and only under
			// MainActivity, whose component supplies the searchable info.
			if ((forumAccount.isGuestSearchEnabled() || forumAccount.isSignedIn())
					&& (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) context
							.getSystemService(Context.SEARCH_SERVICE);
					// A null SearchManager skips the searchable info but the listeners are still
					// attached.
					if (searchManager != null) {
						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Icon colour follows the contrast colour of the action-bar background: a white
				// contrast gives white icons, anything else black. Icons are set only on this
				// branch, so with search hidden the refresh icon keeps its inflated default.
				if (ColorUtils.getContrastColor(Color
						.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh press during a running load is ignored; a new load starts only when none
			// has run yet or the last one has finished.
			if (loadTask == null || loadTask.status == AsyncLoadTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result with request code 111 triggers a reload, whatever the result code.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * A view animation does not change visibility, so without this listener the bar would show
	 * again at full opacity once the fade ended.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(ProgressBar.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the search view do its usual collapse.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and the module id are handed to the search screen. Returning true marks the
		// submit as handled, so the search view launches nothing itself.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the search view's default handling.
		return false;
	}

	private class LoadAccountTask extends AsyncLoadTask {

		@Override
		protected void onCancelled() {

		}

		protected Object doInBackground() {
			// The Boolean result is not read by onPostExecute, so the cards are rebuilt even after
			// a failed load, showing whatever state the module holds.
			return loadAccountData();
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment was detached before the load ended, getString and getActivity would
			// fail, so nothing is touched.
			if (!isAdded())
				return;

			AccountCard card = new AccountCard(context);
			card.init();
			// The first load sets the card; later loads replace it with one built from the current
			// sign-in state.
			if (accountCard.getCard() == null)
				accountCard.setCard(card);
			else
				accountCard.replaceCard(card);
			accountCard.setVisibility(View.VISIBLE);

			// The stats card follows the same set-or-replace rule, so its people row tracks
			// sign-in changes.
			ForumStatsCard card2 = new ForumStatsCard(context);
			card2.init();
			if (forumCard.getCard() == null)
				forumCard.setCard(card2);
			else
				forumCard.replaceCard(card2);
			forumCard.setVisibility(View.VISIBLE);
			// The menu was made before the load ended: make it again for the loaded state.
			getActivity().invalidateOptionsMenu();

			try {
				// A destroyed view yields null here, and then the fade is skipped.
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);

					Animation fadeOut = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new FadeOutListener(
							progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Runs before the background work; if the view is not yet available, the lookup
				// throws and is only logged.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		/**
		 * Steps run in order: config, then login if needed, then the user. The first exception
		 * stops the rest, so a config failure means no login is tried, and the result is false.
		 */
		private Boolean loadAccountData() {
			try {
				if (forumAccount.config == null) {
					context.forumManager.loadConfig(moduleId);
				}

				if (forumAccount.user == null) {
					// The login uses the stored credentials for this module only when no user is
					// loaded and the manager reports no session.
					if (!context.forumManager.isLoggedIn()) {
						String usr = context.credentialStore
								.getUsername(forumAccount);
						String pwd = context.credentialStore
								.getPassword(forumAccount);
						context.forumManager.login(usr, pwd);
					}

					context.forumManager.loadUser(moduleId);
				}

				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return false;
		}
	}

	/**
	 * Lists forum-wide entries; a new instance is built on each load, so its rows reflect the
	 * module's state at that moment.
	 */
	public final class ForumStatsCard extends
			CardWithList {
		private List<CardWithList.ListObject> cards;

		public ForumStatsCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumStatsHeaderCard header = new ForumStatsHeaderCard(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected void initCard() {
			// No empty view is needed because the statistics row is always added.
			setUseEmptyView(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			cards = new ArrayList<CardWithList.ListObject>();

			// The people row needs a loaded config, an unrestricted module, and either the guest
			// visibility flag exactly "1" or a signed-in user. Example: with a null config only
			// the statistics row is shown.
			boolean peopleFeatured = forumAccount.config != null
					&& !forumAccount.isRestricted()
					&& ((forumAccount.config.peopleVisibleToGuests != null && forumAccount.config.peopleVisibleToGuests
							.equals("1")) || forumAccount.isSignedIn());
			if (peopleFeatured) {
				ForumStatsRowItem peopleItem = new ForumStatsRowItem(this);
				peopleItem.label = getString(R.string.people);
				peopleItem.key = "PEOPLE";
				peopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
				cards.add(peopleItem);
			}

			ForumStatsRowItem statisticsItem = new ForumStatsRowItem(this);
			statisticsItem.label = getString(R.string.statistics);
			statisticsItem.key = "STATISTICS";
			statisticsItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
			cards.add(statisticsItem);
			return cards;
		}

		@Override
		public View setupChildView(CardWithList.ListObject object,
				View convertView) {

			TextView rowLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView rowValue = (TextView) convertView
					.findViewById(R.id.row_value);

			ImageView rowIcon = (ImageView) convertView.findViewById(R.id.icon);

			ForumStatsRowItem rowItem = (ForumStatsRowItem) object;
			rowLabel.setText(rowItem.label);
			rowValue.setText(rowItem.value);
			rowIcon.setImageResource(rowItem.iconResId);
			rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			// The same "DARK" rule as onCreateView picks the row layout.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Row model; its key, not its label, decides what a click opens.
		 */
		public final class ForumStatsRowItem extends
				CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconResId;
			public String key;

			public ForumStatsRowItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject object) {
						ForumStatsRowItem rowObject = (ForumStatsRowItem) object;
						// Keys are compared as exact strings and must match the ones set in initChildren().
						// An unknown key does nothing.
						if (rowObject.key.equals("STATISTICS")) {
							Intent intent = new Intent(context,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowObject.key.equals("PEOPLE")) {
							Intent intent = new Intent(context,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Header for the stats card with an optional icon loaded from a URL.
		 */
		public final class ForumStatsHeaderCard extends
				CardHeader {

			public String iconUrl;

			public ForumStatsHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				// Does nothing when the card library passes no view.
				if (view == null)
					return;

				SimpleDraweeView icon = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (icon != null) {
					// A null or empty iconUrl hides the icon view, and no request is made.
					if (TextUtils.isEmpty(iconUrl)) {
						icon.setVisibility(View.GONE);
					} else {
						try {
							Uri uri = Uri.parse(iconUrl);
							// Reusing the old controller lets Fresco recycle it, and animated
							// images do not start on their own.
							icon.setController(Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
									.setAutoPlayAnimations(false)
									.setOldController(icon.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}
				TextView text = (TextView) view
						.findViewById(R.id.card_header_title);
				if (text != null) {
					text.setText(mTitle);
					if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
						text.setTextColor(context.getResources().getColor(
								R.color.theme_dark_title));
					} else
						text.setTextColor(context.getResources().getColor(
								R.color.theme_light_title));
				}
			}
		}

	}

	/**
	 * Lists account actions; the rows depend on sign-in state and config flags read when the card
	 * is built.
	 */
	public final class AccountCard extends
			CardWithList {
		private List<CardWithList.ListObject> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(mContext);
			// The user name and avatar are shown only when signed in with a non-empty user name;
			// otherwise the generic title is used, and with no avatar URL the header falls back to
			// the default avatar.
			if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.userName)) {
				header.mTitle = forumAccount.user.userName;
				header.avatarUrl = forumAccount.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}

			return header;
		}

		@Override
		protected void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			// Rows are added in the order sign in, sign up, messages, conversations, profile, sign
			// out. Example: signed out with signUpEnabled "1" gives SIGNIN and SIGNUP; signed in
			// with only messaging enabled gives MESSAGE, PROFILE and SIGNOUT.
			cards = new ArrayList<CardWithList.ListObject>();

			if (!forumAccount.isSignedIn()) {
				AccountRowItem signInItem = new AccountRowItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.key = "SIGNIN";
				signInItem.iconResId = R.drawable.ic_person_grey600_18dp;
				cards.add(signInItem);
			}

			// Sign-up needs a signed-out user, a loaded config and the flag exactly "1"; a null
			// config or flag hides the row.
			boolean signupFeatured = !forumAccount.isSignedIn()
					&& (forumAccount.config != null
							&& forumAccount.config.signUpEnabled != null && forumAccount.config.signUpEnabled
							.equals("1"));
			if (signupFeatured) {
				AccountRowItem signUpItem = new AccountRowItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.key = "SIGNUP";
				signUpItem.iconResId = R.drawable.ic_person_grey600_18dp;
				cards.add(signUpItem);
			}

			if (forumAccount.isSignedIn() && forumAccount.isMessagingEnabled()) {
				AccountRowItem messagesItem = new AccountRowItem(this);
				messagesItem.label = getString(R.string.messages);
				messagesItem.key = "MESSAGE";
				messagesItem.iconResId = R.drawable.ic_message_grey600_18dp;
				cards.add(messagesItem);
			}

			if (forumAccount.isSignedIn() && forumAccount.isConversationEnabled()) {
				AccountRowItem conversationsItem = new AccountRowItem(this);
				conversationsItem.label = getString(R.string.conversations);
				conversationsItem.key = "CONVERSATION";
				conversationsItem.iconResId = R.drawable.ic_message_grey600_18dp;
				cards.add(conversationsItem);
			}

			if (forumAccount.isSignedIn()) {
				AccountRowItem profileItem = new AccountRowItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.key = "PROFILE";
				profileItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(profileItem);
			}

			if (forumAccount.isSignedIn()) {
				AccountRowItem signOutItem = new AccountRowItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.key = "SIGNOUT";
				signOutItem.iconResId = R.drawable.ic_person_grey600_18dp;
				cards.add(signOutItem);
			}

			return cards;
		}

		@Override
		public View setupChildView(CardWithList.ListObject object,
				View convertView) {

			TextView rowLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView rowValue = (TextView) convertView
					.findViewById(R.id.row_value);

			ImageView rowIcon = (ImageView) convertView.findViewById(R.id.icon);

			AccountRowItem rowItem = (AccountRowItem) object;
			rowLabel.setText(rowItem.label);
			rowValue.setText(rowItem.value);
			rowIcon.setImageResource(rowItem.iconResId);
			rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			// The "DARK" config value picks the dark row layout, as elsewhere.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class AccountRowItem extends
				CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconResId;
			public String key;

			/**
			 * Each key opens its activity with the module id; keys must match those set in
			 * initChildren exactly.
			 */
			public AccountRowItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject object) {
						AccountRowItem rowObject = (AccountRowItem) object;
						if (rowObject.key.equals("MESSAGE")) {
							Intent intent = new Intent(context,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowObject.key.equals("CONVERSATION")) {
							Intent intent = new Intent(context,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowObject.key.equals("SETTINGS")) {
							Intent intent = new Intent(context,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowObject.key.equals("PEOPLE")) {
							Intent intent = new Intent(context,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowObject.key.equals("PROFILE")) {
							// Sign-in is checked again at click time because the intent reads the
							// loaded user's name and id.
							if (forumAccount.isSignedIn()) {
								Intent intent = new Intent(context,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
								intent.putExtra("ARG_USER_ID", forumAccount.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (rowObject.key.equals("SIGNIN")) {
							Intent intent = new Intent(context,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Launched through the hosting activity for a result with request code
							// 3, and sign-up with code 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (rowObject.key.equals("SIGNUP")) {
							Intent intent = new Intent(context,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (rowObject.key.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The user and the stored credentials are cleared
													// first, so the reload below finds no user and shows
													// the signed-out rows.
													forumAccount.user = null;
													context.credentialStore.setUsername(
															forumAccount, null);
													context.credentialStore.setPassword(
															forumAccount, null);

													// The server sign-out runs in the background and is
													// not awaited before the UI updates.
													new SignOutTask().execute(new Void[0]);

													// MainActivity handles sign-out itself; any other
													// host gets a fresh load of this fragment instead.
													if (getActivity() instanceof MainActivity)
														((MainActivity) getActivity())
																.onSignedOut();
													else {
														loadTask = new LoadAccountTask();
														loadTask.execute(new Void[0]);
													}
												}

											})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}

		/**
		 * Header that shows the user's avatar, or a bundled default avatar that matches the theme.
		 */
		public final class AccountHeaderCard extends
				CardHeader {

			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view == null)
					return;

				SimpleDraweeView icon = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (icon != null) {
					try {
						// An empty or null avatar URL loads the dark or light default drawable,
						// chosen by the same "DARK" check.
						if (TextUtils.isEmpty(avatarUrl)) {
							if (context.configManager.config.PrimaryBgColor
									.equals("DARK")) {
								icon.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(R.drawable.default_avatar_dark)
												.build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());
							} else {
								icon.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(R.drawable.default_avatar_light)
												.build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());
							}
						} else {
							Uri uri = Uri.parse(avatarUrl);
							icon.setController(Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
									.setAutoPlayAnimations(false)
									.setOldController(icon.getController()).build());
						}
					} catch (Exception ex) {
						// A bad URI or image setup failure is logged and leaves the title setup
						// below unaffected.
						ErrorLogger.log(ex);
					}
				}
				TextView text = (TextView) view
						.findViewById(R.id.card_header_title);
				if (text != null) {
					text.setText(mTitle);
					if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
						text.setTextColor(context.getResources().getColor(
								R.color.theme_dark_title));
					} else
						text.setTextColor(context.getResources().getColor(
								R.color.theme_light_title));
				}
			}
		}
	}

	/**
	 * Ends the module's session on the server in the background, then drops the manager's cookies
	 * and session token.
	 */
	private final class SignOutTask extends AsyncLoadTask {

		private boolean loaded;

		protected void onPostExecute(Object result) {
			// Nothing to update afterwards; the check only stops work after detach.
			if (!isAdded())
				return;
		}

		protected Object doInBackground() {
			// Runs on the background thread, so the sign-out network call does not block the
			// dialog's click handler.
			loaded = context.forumManager
					.signOut(moduleId);

			// These are cleared whatever signOut returned, so the next login starts without the
			// old session.
			context.forumManager.cookieStore = null;
			context.forumManager.sessionToken = null;

			return null;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {

		}
	}

}
