/*
 * Tests the card pager screen and its bookmark subclass on cards fetched from a local stub server.
 * Setup signs in and adds 21 FACEBOOK cards, c100 to c120, with timestamps 100 to 120 and likers
 * u100 to u120. It then runs the get-activities service, so the rows are in the provider before
 * any screen opens. open builds the chosen class with current_activity_id and keeps the controller
 * for teardown. It also keeps the pager for the assertions and waits for loaders through
 * RiverTest.settle.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.stubs.server.StarlikeStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsDetailActivityTest {

	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The wildcard lets open build either CardsDetailActivity or BookmarkDetailActivity.
	 */
	private ActivityController<? extends CardsDetailActivity> controller;
	private CardsDetailActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		server.start();
		RiverTest.signIn(server, app);
		for (int i = 100; i < 121; i++) {
			server.addActivity(RiverTest.card("c" + i, "FACEBOOK", i, "u" + i));
		}
		// The service this call starts is run to completion by runServices, so the cards are
		// stored before open.
		Utils.callGetActivities(app, Utils.getStarlikeAccessToken(app), null, null);
		TestHost.runServices();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	private void open(Class<? extends CardsDetailActivity> type, String currentId) throws Exception {
		controller = Robolectric.buildActivity(type, new Intent(app, type).putExtra("current_activity_id", currentId)).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		RiverTest.settle(activity);
	}

	@Test
	public void pagerMenuActsOnTheCurrentCardAndLoadsMoreAtTheLastPage() throws Exception {
		open(CardsDetailActivity.class, "c119");
		// Cards are paged newest first, c120 at 0, so c119 opens at index 1.
		assertEquals(1, pager.getCurrentItem());
		shadowOf(activity).clickMenuItem(R.id.action_like);
		shadowOf(activity).clickMenuItem(R.id.action_bookmark);
		RiverTest.settle(activity);
		// row reads a provider column: like stores "1", and bookmark stores a time other than "0".
		assertEquals("1", RiverTest.row(app, "c119", "activity_liked"));
		assertNotEquals("0", RiverTest.row(app, "c119", "activity_bookmarked_time"));
		shadowOf(activity).clickMenuItem(R.id.action_share);
		assertEquals("http://share.example/c119", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Index 19 is the last loaded card, c101. Moving there starts a service with action 1 and
		// older_id c101. Once it has run, the count grows to 21 and the pager stays on 19.
		pager.setCurrentItem(19, false);
		Intent more = shadowOf(app).peekNextStartedService();
		assertEquals(1, more.getIntExtra("action", 0));
		assertEquals("c101", more.getStringExtra("older_id"));
		RiverTest.settle(activity);
		assertEquals(21, pager.getAdapter().getCount());
		assertEquals(19, pager.getCurrentItem());
	}

	@Test
	public void pagerReturnsToThePreviousCardAndKeepsThePagedOneAcrossRotation() throws Exception {
		open(CardsDetailActivity.class, "c119");
		// a done broadcast names the card to return to, as after load-more
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("starlike_get_activities_done").putExtra("starlike_extra_previous_current_activity_id", "c117"));
		RiverTest.settle(activity);
		// c117 sits at index 3 (c120 at 0), so the broadcast's id moves the pager there and
		// updates mCurrentActivityId.
		assertEquals(3, pager.getCurrentItem());
		assertEquals("c117", activity.mCurrentActivityId);
		pager.setCurrentItem(6, false);
		// After paging to 6, which holds c114, recreate must restore both the page and the id, not
		// fall back to the intent's c119.
		controller.recreate();
		activity = controller.get();
		RiverTest.settle(activity);
		assertEquals(6, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("c114", activity.mCurrentActivityId);
	}

	@Test
	public void likerIconMutesThroughTheDialog() throws Exception {
		open(CardsDetailActivity.class, "c110");
		// Clicks the first liker icon on the current card, c110, whose liker is u110; the dialog
		// is confirmed only after a recreate.
		activity.mPagerAdapter.getFragment(pager.getCurrentItem()).getView().findViewById(R.id.card_header_liker_icon1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// turned while the dialog shows
		controller.recreate();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		RiverTest.settle(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mute = shadowOf(app).peekNextStartedService();
		assertEquals(15, mute.getIntExtra("action", 0));
		assertEquals("u110", mute.getStringExtra("user_id"));
		RiverTest.settle(activity);
		// Muting u110 drops c110 from the pager, so index 10, which held c110, now holds c109.
		pager.setCurrentItem(10, false);
		assertEquals("c109", activity.mPagerAdapter.getFragment(10).getActivityId());
	}

	@Test
	public void bookmarkDetailPagesBookmarkedCardsOnly() throws Exception {
		// Only c110 is bookmarked, so the bookmark pager, opened without a current id, has one
		// page.
		Utils.callAddBookmark(app, Utils.getStarlikeAccessToken(app), "c110");
		TestHost.runServices();
		open(BookmarkDetailActivity.class, null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("c110", activity.mPagerAdapter.getFragment(0).getActivityId());
	}
}
