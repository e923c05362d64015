/*
 * Exercises ServicesActivity, a screen of one fragment tile per service, against a stub server. A
 * tile is clicked through its fragment's view and counts as checked when its checked icon is
 * visible. Web sign-ins go through LoginActivity: the stub server answers the page it loads with a
 * redirect, and deliver passes the result back. Twitter uses its SDK's OAuthActivity instead. open
 * closes any previous activity before building a new one, so a test can reopen the screen, and
 * TestHost.runServices follows most steps so started services finish before any assertion. added
 * reads the stored service state rather than the UI, so tests can check both.
 */
package com.garrobex.mobile.starlike.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.stubs.server.StarlikeStubServer;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {

	/**
	 * Same order as the names array in onboardingAndDrawerLooks, which pairs each tile with its
	 * expected label.
	 */
	private static final int[] TILES = { R.id.facebook_service_fragment, R.id.linkedin_service_fragment,
			R.id.twitter_service_fragment, R.id.youtube_service_fragment };

	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until the first open and after a test clears it; close skips the teardown while it is
	 * null.
	 */
	private ActivityController<ServicesActivity> controller;
	private ServicesActivity services;

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		close();
		server.stop();
	}

	@Test
	public void onboardingAndDrawerLooks() throws Exception {
		// Launching from onboarding hides the action bar, shows the get-started header and account
		// area, and hides the update-profile button.
		open(new Intent().putExtra("starlike_extra_service_screen_launch_from", app.getString(R.string.service_screen_launch_screen_onboarding)));
		assertFalse(services.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, services.findViewById(R.id.get_started_header).getVisibility());
		assertEquals(View.VISIBLE, services.findViewById(R.id.account_container).getVisibility());
		assertEquals(View.GONE, services.findViewById(R.id.update_profile_name_button).getVisibility());
		String[] names = { "Facebook", "LinkedIn", "Twitter", "YouTube" };
		for (int i = 0; i < TILES.length; i++) {
			assertEquals(names[i], ((TextView) tile(TILES[i]).findViewById(R.id.service_name)).getText().toString());
		}
		// A second open from the drawer replaces the first screen; here the action bar shows and
		// the subheader is hidden.
		open(new Intent().putExtra("starlike_extra_service_screen_launch_from", app.getString(R.string.service_screen_launch_screen_drawer)));
		assertTrue(services.getSupportActionBar().isShowing());
		assertEquals(View.GONE, services.findViewById(R.id.get_started_subheader).getVisibility());
	}

	@Test
	public void profileButtonShowsOnceSignedInAndOpensUpdateProfile() throws Exception {
		// Signing in before open means the screen starts with FACEBOOK already checked.
		signIn("FACEBOOK");
		open(new Intent());
		assertTrue(checked(R.id.facebook_service_fragment));
		View button = services.findViewById(R.id.update_profile_name_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		IntentForResult started = shadowOf(services).getNextStartedActivityForResult();
		assertEquals(UpdateProfileActivity.class.getName(), started.intent.getComponent().getClassName());
		// The profile screen must be started for result with RC_UPDATE_PROFILE_NAME so the
		// activity can handle its answer.
		assertEquals(ServicesActivity.RC_UPDATE_PROFILE_NAME, started.requestCode);
	}

	@Test
	public void webSignInAddsFacebookThenLinkedin() throws Exception {
		open(new Intent());
		Intent login = tap(R.id.facebook_service_fragment);
		// With no token stored yet, the first login carries no web_auth_url.
		assertNull(login.getStringExtra("web_auth_url"));
		signInInBrowser(login);
		String token = Utils.getStarlikeAccessToken(app);
		assertTrue(checked(R.id.facebook_service_fragment));
		assertTrue(added(Const.Services.SERVICE_FACEBOOK));

		login = tap(R.id.linkedin_service_fragment);
		// The second login carries the token from the first, and the token stays the same
		// afterwards, so LinkedIn joins the FACEBOOK account and both tiles remain checked.
		assertTrue(login.getStringExtra("web_auth_url").contains("access_token=" + token));
		signInInBrowser(login);
		assertEquals(token, Utils.getStarlikeAccessToken(app));
		assertTrue(checked(R.id.linkedin_service_fragment) && checked(R.id.facebook_service_fragment));
		assertTrue(added(Const.Services.SERVICE_LINKEDIN) && added(Const.Services.SERVICE_FACEBOOK));
	}

	@Test
	public void twitterSignInExchangesTokenAndAddsTwitter() throws Exception {
		open(new Intent());
		Intent oauth = tapTwitter();
		// Only create is run on the SDK activity; its result code and intent are then handed back
		// as if it had finished.
		Activity page = Robolectric.buildActivity(OAuthActivity.class, oauth).create().get();
		deliver(oauth, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertNotNull(Utils.getStarlikeAccessToken(app));
		assertTrue(services.isTwitterAdded() && checked(R.id.twitter_service_fragment));
		assertTrue(added(Const.Services.SERVICE_TWITTER));
	}

	@Test
	public void refusedTwitterExchangePutsTileBackToRemoved() throws Exception {
		open(new Intent());
		// An OK result that holds only a screen name: no token is stored, and the tile goes back
		// to unchecked and stays clickable.
		deliver(tapTwitter(), Activity.RESULT_OK, new Intent().putExtra("screen_name", "someone"));
		assertNull(Utils.getStarlikeAccessToken(app));
		assertFalse(checked(R.id.twitter_service_fragment));
		assertTrue(tile(R.id.twitter_service_fragment).isEnabled());
	}

	@Test
	public void youtubeSignInAddsGoogleAndTheTileShowsIt() throws Exception {
		signIn("FACEBOOK");
		open(new Intent());
		View youtube = tile(R.id.youtube_service_fragment);
		youtube.performClick();
		// The YouTube click starts its service only after other work, so the test polls for it
		// before running services.
		TestHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		TestHost.runServices();
		assertTrue(services.isGoogleAdded() && added(Const.Services.SERVICE_YOUTUBE));
		assertTrue(checked(R.id.youtube_service_fragment) && youtube.isEnabled());

		// Reopening shows the tile checked from stored state, and a second click removes YouTube
		// again.
		open(new Intent());
		assertTrue(checked(R.id.youtube_service_fragment));
		tile(R.id.youtube_service_fragment).performClick();
		TestHost.runServices();
		assertFalse(services.isGoogleAdded() || checked(R.id.youtube_service_fragment));
		assertFalse(added(Const.Services.SERVICE_YOUTUBE));
	}

	@Test
	public void youtubeTapIsAnsweredOnceAndAfterTheScreenCloses() throws Exception {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTasks are collected in this list instead of running, so the test decides when each
		// one runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		signIn("FACEBOOK");
		open(new Intent());
		View youtube = tile(R.id.youtube_service_fragment);
		// Each tap runs every queued task and then the services; after the two taps YouTube is not
		// added.
		for (int tap = 0; tap < 2; tap++) {
			youtube.performClick();
			while (!tasks.isEmpty()) {
				tasks.remove(0).run();
			}
			TestHost.runServices();
		}
		// left and back: the next connect fetches no code of its own
		controller.pause().stop().start().resume();
		TestHost.runServices();
		// The restart queued no new task.
		assertTrue(tasks.isEmpty());
		assertFalse(added(Const.Services.SERVICE_YOUTUBE));

		youtube.performClick();
		// The tap's task is still queued when the screen is destroyed; running it afterwards still
		// adds YouTube.
		close();
		// Cleared so tearDown does not destroy the same activity a second time.
		controller = null;
		tasks.remove(0).run();
		TestHost.runServices();
		assertTrue(added(Const.Services.SERVICE_YOUTUBE));
	}

	@Test
	public void removingAnAddedServiceDeletesIt() throws Exception {
		signIn("FACEBOOK");
		open(new Intent());
		// Clicking a checked tile removes its service, both on screen and in stored state.
		tile(R.id.facebook_service_fragment).performClick();
		TestHost.runServices();
		assertFalse(services.isFacebookAdded() || checked(R.id.facebook_service_fragment));
		assertFalse(added(Const.Services.SERVICE_FACEBOOK));
	}

	@Test
	public void unknownTokenIsClearedAndAllTilesShowRemoved() throws Exception {
		// A token the stub server does not recognise: opening the screen clears it, hides the
		// progress bar, shows the account area and unchecks every tile.
		Utils.setStarlikeAccessToken(app, "unknown");
		open(new Intent());
		assertNull(Utils.getStarlikeAccessToken(app));
		assertEquals(View.GONE, services.findViewById(R.id.accounts_info_loading_progressbar).getVisibility());
		assertEquals(View.VISIBLE, services.findViewById(R.id.account_container).getVisibility());
		for (int id : TILES) {
			assertFalse(checked(id));
		}
	}

	private void open(Intent intent) throws Exception {
		close();
		// setClass points the caller's intent at ServicesActivity, so any extras already on it are
		// kept.
		controller = Robolectric.buildActivity(ServicesActivity.class, intent.setClass(app, ServicesActivity.class)).setup();
		services = controller.get();
		TestHost.runServices();
	}

	private void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void signIn(String service) throws Exception {
		String redirect = server.signInRedirect(LoginActivity.getStarlikeAuthUrl(service));
		// The token is taken from after the first '=' up to the next '&': "access_token=abc&x=1"
		// gives "abc".
		Utils.setStarlikeAccessToken(app, redirect.substring(redirect.indexOf('=') + 1).split("&")[0]);
	}

	private View tile(int id) {
		// The fragment's root view is the clickable tile.
		return services.getSupportFragmentManager().findFragmentById(id).getView();
	}

	private boolean checked(int id) {
		return tile(id).findViewById(R.id.service_checked_icon).getVisibility() == View.VISIBLE;
	}

	private boolean added(Const.Services service) {
		return Utils.isServiceAdded(Utils.getServicesState(app), service);
	}

	private Intent tap(int id) throws Exception {
		tile(id).performClick();
		TestHost.runServices();
		// Returns the started login intent so signInInBrowser can launch LoginActivity with it.
		IntentForResult started = shadowOf(services).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private Intent tapTwitter() {
		TwitterServiceFragment twitter = (TwitterServiceFragment) services.getSupportFragmentManager().findFragmentById(R.id.twitter_service_fragment);
		twitter.getView().performClick();
		IntentForResult started = shadowOf(services).getNextStartedActivityForResult();
		// The request code must be the Twitter auth client's, so the result delivered later is
		// routed back to that client.
		assertEquals(twitter.getAuthClient().getRequestCode(), started.requestCode);
		return started.intent;
	}

	private void signInInBrowser(Intent intent) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.login_webview);
		// The stub server turns the URL LoginActivity loaded into a redirect, and the redirect is
		// fed to the WebViewClient as if the page had navigated there.
		String redirect = server.signInRedirect(shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The result goes back against the original intent, so it matches the request it answers.
		deliver(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private void deliver(Intent started, int resultCode, Intent data) throws Exception {
		// receiveResult finds the request code from the started intent and calls the activity's
		// result handler.
		shadowOf(services).receiveResult(started, resultCode, data);
		TestHost.runServices();
	}
}
