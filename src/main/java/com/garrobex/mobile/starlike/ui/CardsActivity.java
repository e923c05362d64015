/*
 * Shows the card river, a grid of activity rows read from the content provider through two cursor
 * loaders, beside a navigation drawer that holds per-service filter switches and links to other
 * screens. Network fetches go through Utils.callGetActivities and Utils.callGetServices, and the
 * screen reacts to local broadcasts that clear the refresh spinner, reload the loaders or reveal a
 * new-activities button. The swipe spinner doubles as the in-flight flag: fetch paths turn it on,
 * the done receiver turns it off, and load-more refuses to start while it is on or after the
 * bottom was reported. The first launch goes to the tutorial for a result and then to the services
 * screen; later launches fetch services directly when a token exists.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.ui.StarlikeRiverAdapter.ItemHolder;
import com.garrobex.mobile.starlike.ui.services.ServicesActivity;
import com.garrobex.mobile.starlike.ui.services.UpdateProfileActivity;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.push.sdk.SimplePush;
import com.garrobex.push.sdk.SimplePushFactory;

/**
 * Acts as its own loader callback for both cursor loaders and as the swipe layout's refresh
 * listener, so both loader ids route through the same three callback methods.
 */
public class CardsActivity extends AbstractCardsActivity implements LoaderCallbacks<Cursor>, OnRefreshListener {

	/**
	 * Request code for the services screen; its result lands in onActivityResult, which fetches
	 * activities, falls back to the tutorial or just syncs the drawer.
	 */
	public static final int ADD_SERVICE_REQUEST_CODE = 1;
	/**
	 * Request code for the tutorial, started from onCreate on a first launch and from
	 * onActivityResult when the services screen returns before the launched-before flag is set.
	 */
	public static final int LAUNCH_INTRO_REQUEST_CODE = 2;
	/**
	 * Result code from the tutorial that makes this screen finish instead of continuing to the
	 * services step; any other result continues onboarding.
	 */
	public static final int LAUNCH_INTRO_BACK_RESULT_CODE = 3;

	/**
	 * Bundle key under which reloadActivitiesData passes the selection to onCreateLoader; both
	 * loaders read the same key.
	 */
	private static final String LOAD_ACTIVITIES_SELECTION_KEY = "load_activities_seleciton_key";
	/**
	 * Loader ids; onLoadFinished and onLoaderReset tell the two cursors apart by these values, so
	 * they must stay distinct.
	 */
	private static final int ID_LOAD_ACTIVTIES = 0;
	private static final int ID_LOAD_OLDEST_ACTIVITY_ID = 1;

	private SwipeRefreshLayout mSwipeLayout;
	private StarlikeRiverAdapter mAdapter;
	private ScrollView mLeftDrawerView;
	private DrawerLayout mDrawerLayout;
	private View mEmptyView;
	private TextView mStarlikeVersionTextView;

	private SwitchCompat mDrawerSwitchFacebook;
	private SwitchCompat mDrawerSwitchLinkedin;
	private SwitchCompat mDrawerSwitchTwitter;

	private RelativeLayout mDrawerItemFacebook;
	private RelativeLayout mDrawerItemLinkedin;
	private RelativeLayout mDrawerItemTwitter;
	private GridView mGridView;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * activity_id of the first row from the oldest-item loader, passed to callGetActivities as the
	 * paging argument; null when that cursor is empty, which turns load-more off.
	 */
	private String mOlderId;
	private Button mNewActivityNotificationButton;
	
	/**
	 * Set once a done broadcast reports the bottom of the history, and it blocks triggerLoadMore
	 * from then on; only the three service switch listeners clear it.
	 */
	private boolean mLoadmoreHitBottom;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cards);

		// Set a Toolbar to replace the ActionBar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		// Made visible by the new-activities receiver; tapping it fetches the newest page.
		mNewActivityNotificationButton = (Button) findViewById(R.id.new_activities_notification_button);
		mNewActivityNotificationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is hidden first so it goes away even without a token; with a token
				// the spinner is shown and the newest page is requested, null standing in for an
				// older id.
				mNewActivityNotificationButton.setVisibility(View.GONE);
				
				String token = Utils.getStarlikeAccessToken(CardsActivity.this);
				if (!TextUtils.isEmpty(token)) {
					mSwipeLayout.setRefreshing(true);
					Utils.callGetActivities(CardsActivity.this, token, null, null);
					return;
				}
			}
			
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mBackgroundView = mDrawerLayout;

		// Display the app version in the drawer
		mStarlikeVersionTextView = (TextView) findViewById(R.id.starlike_app_version);
		try {
			// The label is the version title string, a space, then versionName; if the package
			// lookup fails the text view keeps whatever the layout gave it.
			String appver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			StringBuilder sb = new StringBuilder(getString(R.string.prefVersionTitle));
			sb.append(" ").append(appver);
			mStarlikeVersionTextView.setText(sb.toString());
		} catch (NameNotFoundException e) {
			// just leave it blank in this case
		}
		
		mDrawerLayout.setStatusBarBackgroundColor( getResources().getColor(R.color.main_screen_status_bar_translucent_black) );
		
		mLeftDrawerView = (ScrollView) findViewById(R.id.left_drawer);
		// Taps on the drawer's own background, outside any item that has its own listener, close
		// the drawer.
		mLeftDrawerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
			}

		});

		// The toggle ties the toolbar's home icon to the drawer; both settle callbacks rebuild the
		// options menu so it can match the open or closed state.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		toolbar,
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			};

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// Registering the toggle as the drawer listener is what drives the two callbacks above and
		// the icon's slide animation.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Support Toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// With home enabled, taps on the home icon reach onOptionsItemSelected, where the toggle
		// consumes them.
		getSupportActionBar().setHomeButtonEnabled(true);
		
		mDrawerItemFacebook = (RelativeLayout) findViewById(R.id.drawer_item_facebook);
		mDrawerItemLinkedin = (RelativeLayout) findViewById(R.id.drawer_item_linkedin);
		mDrawerItemTwitter = (RelativeLayout) findViewById(R.id.drawer_item_twitter);

		mDrawerSwitchFacebook = (SwitchCompat) findViewById(R.id.facebook_switch);
		// Checked means shown, so the switch writes the inverse as the filter-out flag. The
		// listener also fires when updateServicesFilterInDrawer calls setChecked with a different
		// value, so syncing the drawer can itself trigger a reload and a fetch.
		mDrawerSwitchFacebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_FACEBOOK, false);
				} else {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_FACEBOOK, true);
				}
				// State is read after the write so the note check below sees the new flag.
				// Clearing mLoadmoreHitBottom re-enables paging for the newly filtered list, and
				// the loaders restart on local data before the network answers.
				int currentServicesState = Utils.getServicesState(CardsActivity.this);

				mLoadmoreHitBottom = false;
				reloadActivitiesData();

				String token = Utils.getStarlikeAccessToken(CardsActivity.this);
				if (!TextUtils.isEmpty(token)) {
					mSwipeLayout.setRefreshing(true);
					Utils.callGetActivities(CardsActivity.this, token, null, null);
				}
				
				// is filtering on?
				if (whetherToShowFacebookNoteOrNot(currentServicesState)) {
					// Example: Facebook added and this switch just unchecked makes
					// whetherToShowFacebookNoteOrNot false, so the note becomes INVISIBLE and
					// still keeps its space in the layout.
					findViewById(R.id.emptyview_fb_note).setVisibility(View.VISIBLE);  // it may or maynot be shown at a given point of time.
				} else {
					findViewById(R.id.emptyview_fb_note).setVisibility(View.INVISIBLE);	
				}
			}
			
		});
		
		mDrawerSwitchLinkedin = (SwitchCompat) findViewById(R.id.linkedin_switch);
		// Same flow as the Facebook switch with the LinkedIn flag; the note depends only on
		// Facebook's flags, so toggling LinkedIn leaves the note's outcome as it was.
		mDrawerSwitchLinkedin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_LINKEDIN, false);
				} else {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_LINKEDIN, true);
				}
				int currentServicesState = Utils.getServicesState(CardsActivity.this);
				
				mLoadmoreHitBottom = false;
				reloadActivitiesData();

				String token = Utils.getStarlikeAccessToken(CardsActivity.this);
				if (!TextUtils.isEmpty(token)) {
					mSwipeLayout.setRefreshing(true);
					Utils.callGetActivities(CardsActivity.this, token, null, null);
				}
				
				// is filtering on?
				if (whetherToShowFacebookNoteOrNot(currentServicesState)) {
					findViewById(R.id.emptyview_fb_note).setVisibility(View.VISIBLE);  // it may or maynot be shown at a given point of time.
				} else {
					findViewById(R.id.emptyview_fb_note).setVisibility(View.INVISIBLE);	
				}
			}
			
		});
		
		
		mDrawerSwitchTwitter = (SwitchCompat) findViewById(R.id.twitter_switch);
		// Same flow again for Twitter; like the LinkedIn switch it cannot change whether the
		// Facebook note shows.
		mDrawerSwitchTwitter.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_TWITTER, false);
				} else {
					Utils.setServiceFilterOut(CardsActivity.this, Const.Services.SERVICE_TWITTER, true);
				}
				
				int currentServicesState = Utils.getServicesState(CardsActivity.this);

				mLoadmoreHitBottom = false;
				reloadActivitiesData();

				String token = Utils.getStarlikeAccessToken(CardsActivity.this);
				if (!TextUtils.isEmpty(token)) {
					mSwipeLayout.setRefreshing(true);
					Utils.callGetActivities(CardsActivity.this, token, null, null);
				}
				
				// is filtering on?
				if (whetherToShowFacebookNoteOrNot(currentServicesState)) {
					findViewById(R.id.emptyview_fb_note).setVisibility(View.VISIBLE);  // it may or maynot be shown at a given point of time.
				} else {
					findViewById(R.id.emptyview_fb_note).setVisibility(View.INVISIBLE);	
				}
			}
			
		});
		
		RelativeLayout drawerItemService = (RelativeLayout) findViewById(R.id.drawer_item_services);
		// Opened from the drawer, the services screen gets the drawer label and reports back under
		// ADD_SERVICE_REQUEST_CODE.
		drawerItemService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				launchServicesActivity(getString(R.string.service_screen_launch_screen_drawer));
			}

		});
		
		RelativeLayout drawerItemMyStarlikes = (RelativeLayout) findViewById(R.id.drawer_item_my_starlikes);
		drawerItemMyStarlikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				startActivity(new Intent(CardsActivity.this, BookmarkActivity.class));
			}

		});
		
		RelativeLayout drawerItemProfile = (RelativeLayout) findViewById(R.id.drawer_item_profile);
		drawerItemProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				startActivity(new Intent(CardsActivity.this, UpdateProfileActivity.class));
			}

		});
		
		RelativeLayout drawerItemMutedUsers = (RelativeLayout) findViewById(R.id.drawer_item_muted_users);
		drawerItemMutedUsers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				startActivity(new Intent(CardsActivity.this, MutesActivity.class));
			}

		});
		
		RelativeLayout drawerItemRateApp = (RelativeLayout) findViewById(R.id.drawer_item_rate_app);
		drawerItemRateApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				
				// launch play store app page for starlike
				Intent starlikeApp = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.starlike_play_store_url)));
				// The store URL comes from a string resource and opens in whichever app handles
				// ACTION_VIEW for it.
				startActivity(starlikeApp);
				
			}
			
		});
		
		RelativeLayout drawerItemAboutStarlike = (RelativeLayout) findViewById(R.id.drawer_item_about_starlike);
		drawerItemAboutStarlike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				// The about, alpha, privacy and EULA items share one pattern: the in-app web view
				// activity receives its page as the intent's data Uri.
				Intent webview = new Intent(CardsActivity.this, StarlikeWebviewActivity.class);
				webview.setData(Uri.parse(getString(R.string.about_starlike_url)));
				startActivity(webview);
			}

		});
		
		RelativeLayout drawerItemAboutAlpha = (RelativeLayout) findViewById(R.id.drawer_item_about_alpha);
		drawerItemAboutAlpha.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				Intent webview = new Intent(CardsActivity.this, StarlikeWebviewActivity.class);
				webview.setData(Uri.parse(getString(R.string.aol_alpha_url)));
				startActivity(webview);
			}

		});
		
		RelativeLayout drawerItemPrivacyPolicy = (RelativeLayout) findViewById(R.id.drawer_item_privacy_policy);
		drawerItemPrivacyPolicy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				Intent webview = new Intent(CardsActivity.this, StarlikeWebviewActivity.class);
				webview.setData(Uri.parse(getString(R.string.privacy_policy_url)));
				startActivity(webview);
			}

		});
		
		RelativeLayout drawerItemEULA = (RelativeLayout) findViewById(R.id.drawer_item_eula);
		drawerItemEULA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				Intent webview = new Intent(CardsActivity.this, StarlikeWebviewActivity.class);
				webview.setData(Uri.parse(getString(R.string.eula_url)));
				startActivity(webview);
			}

		});
		
		RelativeLayout drawerItemTutorial = (RelativeLayout) findViewById(R.id.drawer_item_tutorial);
		drawerItemTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				// Started without a request code, so finishing or backing out of the tutorial from
				// here never reaches onActivityResult or closes this screen.
				startActivity(new Intent(CardsActivity.this, IntroActivity.class));
			}

		});
		
		RelativeLayout drawerItemFeedback = (RelativeLayout) findViewById(R.id.drawer_item_feedback);
		drawerItemFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawerView);
				
				
                // Get app version name
				String appver = "";
				// appver stays empty when the lookup fails, so the body is still formatted.
				try {
					appver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (NameNotFoundException e) {
				}

				// Get build info
				String buildinfo = getString(R.string.feedback_body_two);
				// The two body strings are joined into one format string whose specifiers take the
				// app version, device model and OS release, in that order.
				StringBuilder sb = new StringBuilder(getString(R.string.feedback_body_one));
				sb.append(buildinfo);
				buildinfo = sb.toString();
				buildinfo = String.format(buildinfo, appver, Build.MODEL, Build.VERSION.RELEASE);

				// A mailto Uri with ACTION_SENDTO limits the chooser to email apps; the address is
				// also put in EXTRA_EMAIL for clients that read it there.
				Uri uri = Uri.fromParts("mailto", getString(R.string.feedback_email), null);
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedback_email) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, buildinfo);
				startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_subject)));
			}

		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color1, R.color.swipe_refresh_layout_color2, R.color.swipe_refresh_layout_color3, R.color.swipe_refresh_layout_color4);

		// Starts with no cursor; onLoadFinished swaps in the activities cursor and onLoaderReset
		// removes it.
		mAdapter = new StarlikeRiverAdapter(this, null, 0, this);

		mGridView = (GridView) findViewById(R.id.gridview);

		mGridView.setAdapter(mAdapter);

		mEmptyView = findViewById(R.id.emptyview);

		// The grid shows the empty view whenever the adapter has no rows, which includes the time
		// before the first load finishes.
		mGridView.setEmptyView(mEmptyView);

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row tags come from the adapter's views. A row with neither url nor shareUrl does
				// nothing on tap; example: an empty url with a non-empty shareUrl opens the share
				// link.
				Object tag = view.getTag();

				if (tag != null && tag instanceof ItemHolder) {
					ItemHolder holder = (ItemHolder) tag;

					String url = holder.url;
					if (TextUtils.isEmpty(url)) {
						url = holder.shareUrl;
					}

					if (!TextUtils.isEmpty(url)) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}

				}

			}

		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// mScrollStateIdle is an inherited field; only SCROLL_STATE_IDLE sets it true,
					// and both moving states clear it.
					mScrollStateIdle = true;
				}

				// user sliding one way or the other, but not there yet
				if (scrollState == SCROLL_STATE_FLING) {
					mScrollStateIdle = false;
				}

				// user actively scrolling...
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					mScrollStateIdle = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// LOAD MORE LOGIC
				if (!ViewCompat.canScrollVertically(view, 1)) {
					// canScrollVertically(view, 1) is false when the grid cannot move further
					// down, which also holds when the content is shorter than the grid, an empty
					// grid included. onScroll fires many times per gesture, so triggerLoadMore has
					// to filter the repeats itself.
					triggerLoadMore();
				}
			}
			
		});

		// Registered until onDestroy, so a fetch that ends while this screen is paused still clears
		// the spinner that blocks paging.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGetActivitiesDoneReceiver, new IntentFilter("starlike_get_activities_done"));

		// Same flag that getServicesHelper and onActivityResult read; this class never writes it,
		// and a missing value counts as a first launch.
		boolean hasLaunchedBefore = false;
		SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
		if (prefs != null) {
			hasLaunchedBefore = prefs.getBoolean("starlike_prefs_has_launched_before", false);
		}
		if (!hasLaunchedBefore) {
			Intent i = new Intent(this, IntroActivity.class);
			// On a first launch the tutorial's result drives the next step in onActivityResult,
			// and nothing is fetched here.
			startActivityForResult(i, LAUNCH_INTRO_REQUEST_CODE);
			
		} else {
			// false picks the drawer label if the services screen has to open, for example when no
			// token is stored.
			getServicesHelper(false);
		}
		
		// Set up push notifications
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bEnablePush;

		// The push preference counts as off when it was never set.
		bEnablePush = sharedPref.getBoolean(getResources().getString(R.string.pushNotificationPreferenceKey), false);
		SimplePush sp = SimplePushFactory.getSimplePush(this);
		// Registration runs on every create whatever the preference says; only the tags call below
		// depends on it.
		sp.forceSandbox(false);
        sp.register();

		// Opt out of push notifications unless the preference is enabled
		if (!bEnablePush) {
			sp.setTags(null);
		}
	}
	

	/**
	 * launchServices only chooses the label passed to the services screen: true gives the
	 * onboarding label, false the drawer label. Example: the first run after the tutorial, with no
	 * token yet, opens the services screen with the onboarding label.
	 */
	private void getServicesHelper(boolean launchServices) {

		// with a token on a repeat launch, fetch the services;
		// otherwise launch the services screen
		boolean hasLaunchedBefore = false;
		SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
		if (prefs != null) {
			hasLaunchedBefore = prefs.getBoolean("starlike_prefs_has_launched_before", false);
		}



		String token = Utils.getStarlikeAccessToken(CardsActivity.this);
		if (!TextUtils.isEmpty(token) && hasLaunchedBefore) { // means we
																// have the
																// token...
																// just hit
																// get
																// services
			mSwipeLayout.setRefreshing(true);
			// The spinner goes on before the call, which also keeps triggerLoadMore from paging
			// while services load.
			Utils.callGetServices(this, token);
		} else {
			if (launchServices)
				launchServicesActivity(getString(R.string.service_screen_launch_screen_onboarding));
			else
				launchServicesActivity(getString(R.string.service_screen_launch_screen_drawer));
		}
	}

	@Override
	public void onRefresh() {
		// The swipe gesture has already turned the spinner on; after a fetch, the done receiver
		// turns it off.
		mNewActivityNotificationButton.setVisibility(View.GONE);
		
		String token = Utils.getStarlikeAccessToken(CardsActivity.this);
		if (!TextUtils.isEmpty(token)) {
			Utils.callGetActivities(CardsActivity.this, token, null, null);
			return;
		}
		
		// Without a token no fetch starts, so the gesture's spinner is cleared here.
		mSwipeLayout.setRefreshing(false);
	}

	/**
	 * Registered only while resumed. With no token the user is sent to add a service; otherwise
	 * the newest page is fetched. The drawer rows are synced in both cases, which can fire the
	 * switch listeners.
	 */
	private BroadcastReceiver mServicesUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String token = Utils.getStarlikeAccessToken(CardsActivity.this);
			if (TextUtils.isEmpty(token)) {
				launchServicesActivity(getString(R.string.service_screen_launch_screen_drawer));
				mSwipeLayout.setRefreshing(false);
			} else {
				mSwipeLayout.setRefreshing(true);
				Utils.callGetActivities(CardsActivity.this, token, null, null);
			}

			updateServicesFilterInDrawer();
		}
	};
	
	private BroadcastReceiver mGetActivitiesDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Clearing the spinner is what reopens triggerLoadMore and ends the pull-to-refresh
			// animation.
			mSwipeLayout.setRefreshing(false);
			
			if (intent != null) {
				// Only a true extra sets the flag; a false or missing one never clears it, so once
				// the bottom is reached it stays set until a switch is toggled.
				boolean hitBottom = intent.getBooleanExtra("starlike_extra_load_more_hit_bottom", false);
				if (hitBottom) {		// most likely due to a load more, and we hit bottom
					mLoadmoreHitBottom = true;
				}
			}
			
			
			// Restarts both loaders so the grid and mOlderId are read again from the provider.
			reloadActivitiesData();
		}
	};
	
	
	/**
	 * Decides whether to show the new-activities button when new activities are reported. The
	 * seven hide branches together cover every non-empty set of added services in which each added
	 * service is filtered out. Example: Twitter added and filtered out with Facebook and LinkedIn
	 * not added matches case 5 and hides the button; with no service added, every branch fails and
	 * the button shows.
	 */
	private BroadcastReceiver mNewActivitiesIngestedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			int currentServicesState = Utils.getServicesState(CardsActivity.this);

			// these are the 7 cases in which, even if you gave a push, you will not notify a new badge/push to the user
			// case 1 - all services added and all filtered out
			if (    (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK))
					&& (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_FACEBOOK))) {
				mNewActivityNotificationButton.setVisibility(View.GONE);
				
			// case 2 - FB added and out ; TWITTER added and out ; LIN not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)) 
					&& (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_FACEBOOK))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN)) {
				
				mNewActivityNotificationButton.setVisibility(View.GONE);
				
			// case 3 - FB added and out ; LIN added and out ; TWI not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)) 
					&& (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_FACEBOOK))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER)) {

				mNewActivityNotificationButton.setVisibility(View.GONE);

			// case 4 - LIN added and out ; TWITTER added and out ; FB not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER)) 
					&& (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)) {
				mNewActivityNotificationButton.setVisibility(View.GONE);

			// case 5 - TWITTER added and out ; LIN and FB not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER)) 
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_TWITTER))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN)
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)) {

				mNewActivityNotificationButton.setVisibility(View.GONE);

			// case 6 - FACEBOOK added and out ; LIN and TWI not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)) 
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_FACEBOOK))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN)
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER)) {

				mNewActivityNotificationButton.setVisibility(View.GONE);

			// case 7 - LINKEDIN added and out ; FB and TWI not added
			} else if (	(Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN)) 
					&& (Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_LINKEDIN))
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK)
					&& !Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER)) {
				
				mNewActivityNotificationButton.setVisibility(View.GONE);

			// otherwise, show the notification
			} else {
				mNewActivityNotificationButton.setVisibility(View.VISIBLE);
			}
			
		}

	};

	@Override
	protected void onResume() {

		super.onResume();

		// These two receivers exist only between onResume and onPause, so their broadcasts sent
		// while paused are lost. The reloadActivitiesData call below catches up from the provider.
		LocalBroadcastManager.getInstance(this).registerReceiver(mServicesUpdatedReceiver, new IntentFilter("starlike_services_updated"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mNewActivitiesIngestedReceiver, new IntentFilter("starlike_new_activities_ingested_push_notification"));
		
		reloadActivitiesData();

		// pageview analytics
		MetricsHelper.trackPageView("PAGEVIEW: Card River View");
		
		// check if fb note needs to be hidden from here as well...
		int currentServicesState = Utils.getServicesState(this);

		// is filtering on?
		if (whetherToShowFacebookNoteOrNot(currentServicesState)) {
			// Same Facebook note rule as the switch listeners, applied again because the services
			// state may have changed while another screen was in front.
			findViewById(R.id.emptyview_fb_note).setVisibility(View.VISIBLE);  // it may or maynot be shown at a given point of time.
		} else {
			findViewById(R.id.emptyview_fb_note).setVisibility(View.INVISIBLE);	
		}
    	

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each unregister pairs with a register in onResume, so every resume starts with exactly
		// one registration of each receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mServicesUpdatedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewActivitiesIngestedReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetActivitiesDoneReceiver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// A null bundle or a missing key leaves the selection null, so no selection is passed to
		// the provider.
		String selection = null;
		if (args != null) {
			selection = args.getString(LOAD_ACTIVITIES_SELECTION_KEY);
		}

		CursorLoader loader = null;

		if (id == ID_LOAD_ACTIVTIES) {
			// Newest first; activity_id breaks ties between equal timestamps so the order stays
			// stable.
			loader = new CursorLoader(this, StarlikeContract.Activity.CONTENT_URI, StarlikeContract.Activity.FULL_PROJECTION, selection, null, "activity_timestamp DESC, activity_id DESC");
		} else if (id == ID_LOAD_OLDEST_ACTIVITY_ID) {
			// Same projection, selection and order against the oldest-item Uri; onLoadFinished
			// reads only its first row.
			loader = new CursorLoader(this, StarlikeContract.Activity.OLDEST_ITEM_URI, StarlikeContract.Activity.FULL_PROJECTION, selection, null, "activity_timestamp DESC, activity_id DESC");
		}

		// Any other id returns null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == ID_LOAD_ACTIVTIES) {
			mAdapter.swapCursor(data);
		} else if (loader.getId() == ID_LOAD_OLDEST_ACTIVITY_ID) {
			// moveToFirst is needed before reading a fresh cursor. An empty result clears
			// mOlderId, which disables load-more, and shows the parent's default background.
			if (data != null && data.getCount() > 0 && data.moveToFirst()) {
				final int column_index_id = data.getColumnIndexOrThrow("activity_id");
				mOlderId = data.getString(column_index_id);
			} else {
				mOlderId = null;
				showDefaultBackground();
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == ID_LOAD_ACTIVTIES) {
			// Drops the adapter's reference to the old cursor so the grid no longer reads it.
			mAdapter.swapCursor(null);
		} else if (loader.getId() == ID_LOAD_OLDEST_ACTIVITY_ID) {
			mOlderId = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes home-icon taps to open or close the drawer; all other items go to
		// the parent.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Read again here because the tutorial may have changed the flag while it was in front.
		SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
		boolean hasLaunchedBefore = false;
		if (prefs != null) {
			hasLaunchedBefore = prefs.getBoolean("starlike_prefs_has_launched_before", false);

		}

		if (requestCode == ADD_SERVICE_REQUEST_CODE) {

			String token = Utils.getStarlikeAccessToken(CardsActivity.this);
			// The spinner and fetch run only when there is a token and the registered-username
			// flag is set. Example: a token with no username yet, on a repeat launch, matches
			// neither branch and only syncs the drawer.
			if (!TextUtils.isEmpty(token) && prefs.getBoolean("starlike_prefs_has_registered_username", false)) {
				mSwipeLayout.setRefreshing(true);
				Utils.callGetActivities(this, token, null, null);
			} else if (!hasLaunchedBefore) {
				Intent i = new Intent(this, IntroActivity.class);
				startActivityForResult(i, LAUNCH_INTRO_REQUEST_CODE);
			}

			// Runs on every services-screen result, so the drawer reflects services added or
			// removed there; setChecked may fire the switch listeners.
			updateServicesFilterInDrawer();

		} else if (requestCode == LAUNCH_INTRO_REQUEST_CODE) {
			if (resultCode == CardsActivity.LAUNCH_INTRO_BACK_RESULT_CODE) {
				// Backing out of the tutorial closes the card river as well.
				finish();
			} else {
				// The tutorial has just set the launched-before flag, and it comes back here only
				// on a first launch: the services screen gets its onboarding label. Services are
				// fetched directly when a token exists and the launched-before flag is set.
				getServicesHelper(true);

			}
		}
	}

	/**
	 * The launch-from label travels as an extra; every services-screen result returns to
	 * onActivityResult under ADD_SERVICE_REQUEST_CODE.
	 */
	private void launchServicesActivity(String launchFrom) {
		Intent i = new Intent(this, ServicesActivity.class);
		i.putExtra("starlike_extra_service_screen_launch_from", launchFrom);
		startActivityForResult(i, CardsActivity.ADD_SERVICE_REQUEST_CODE);
	}

	private void triggerLoadMore() {
		// The spinner acts as the in-flight flag: it goes on before the call below, so rapid
		// onScroll calls issue at most one request until the done broadcast clears it.
		if (mSwipeLayout.isRefreshing() || mLoadmoreHitBottom) { // too many API calls
			return;
		}

		String token = Utils.getStarlikeAccessToken(CardsActivity.this);
		// Needs both a token and mOlderId; mOlderId stays null until the oldest-item loader finds
		// a row.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(mOlderId)) {
			mSwipeLayout.setRefreshing(true);
			Utils.callGetActivities(this, token, mOlderId, null);

			// Analytics
			MetricsHelper.trackEvent("EVENT: Set of Cards viewed in Grid");
		}
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can update itself for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	private void reloadActivitiesData() {
		Bundle data = new Bundle();
		// The selection is rebuilt on every call rather than cached.
		data.putString(LOAD_ACTIVITIES_SELECTION_KEY, Utils.getLoadActivitiesSelection(this));

		// restartLoader, not initLoader, so the new bundle replaces the old query; both loaders
		// get the same selection, so the paging id comes from the same filtered rows the grid
		// shows.
		getSupportLoaderManager().restartLoader(ID_LOAD_ACTIVTIES, data, this);
		getSupportLoaderManager().restartLoader(ID_LOAD_OLDEST_ACTIVITY_ID, data, this);
	}
	
	private void updateServicesFilterInDrawer() {
		
		// A service that is not added hides its row; an added one shows it, with the switch
		// checked when not filtered out, the inverse of the flag the switch listeners write.
		int servicesState = Utils.getServicesState(this);

		if (!Utils.isServiceAdded(servicesState, Const.Services.SERVICE_FACEBOOK)) {
			mDrawerItemFacebook.setVisibility(View.GONE);
		} else {
			mDrawerItemFacebook.setVisibility(View.VISIBLE);
			// what should this switch be set to?
			if (Utils.isServiceFilterOut(servicesState, Const.Services.SERVICE_FACEBOOK)) {
				mDrawerSwitchFacebook.setChecked(false);
			} else {
				mDrawerSwitchFacebook.setChecked(true);
			}
		}

		if (!Utils.isServiceAdded(servicesState, Const.Services.SERVICE_LINKEDIN)) {
			mDrawerItemLinkedin.setVisibility(View.GONE);
		} else {
			mDrawerItemLinkedin.setVisibility(View.VISIBLE);
			// what should this switch be set to?
			if (Utils.isServiceFilterOut(servicesState, Const.Services.SERVICE_LINKEDIN)) {
				mDrawerSwitchLinkedin.setChecked(false);
			} else {
				mDrawerSwitchLinkedin.setChecked(true);
			}
		}

		if (!Utils.isServiceAdded(servicesState, Const.Services.SERVICE_TWITTER)) {
			mDrawerItemTwitter.setVisibility(View.GONE);
		} else {
			mDrawerItemTwitter.setVisibility(View.VISIBLE);
			// what should this switch be set to?
			if (Utils.isServiceFilterOut(servicesState, Const.Services.SERVICE_TWITTER)) {
				mDrawerSwitchTwitter.setChecked(false);
			} else {
				mDrawerSwitchTwitter.setChecked(true);
			}
		}

	}
	
	
	/**
	 * True only when Facebook is both added and not filtered out; any other combination, including
	 * Facebook never added, hides the note.
	 */
	private boolean whetherToShowFacebookNoteOrNot(int currentServicesState) {
		return Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK) && !Utils.isServiceFilterOut(currentServicesState, Const.Services.SERVICE_FACEBOOK);
	}

}
