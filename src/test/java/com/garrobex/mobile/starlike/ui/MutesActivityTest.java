/*
 * Tests the muted-users screen against the stub server, along with behavior it shares with the
 * other list screens. Setup signs in. The first test mutes one person through Utils and its
 * service, finds them in the grid, and unmutes them through the dialog. The second checks Up
 * navigation from two screens. The third checks the swipe spinner after a refresh that finishes
 * while the screen is stopped.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.util.Arrays;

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
public class MutesActivityTest {

	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MutesActivity> controller;

	@Before
	public void setUp() throws Exception {
		server.start();
		RiverTest.signIn(server, app);
	}

	@After
	public void tearDown() {
		// The refresh test manages its own controllers and leaves this one null, so teardown
		// checks first.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void mutedPersonIsListedAndUnmuted() throws Exception {
		Utils.callAddMute(app, Utils.getStarlikeAccessToken(app), "FACEBOOK", "mia", "Mia", "mia");
		TestHost.runServices();
		controller = Robolectric.buildActivity(MutesActivity.class).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.gridview);
		RiverTest.settle(controller.get());
		shadowOf(Looper.getMainLooper()).idle();
		// The display name "Mia", passed to the add-mute call, must appear in the first grid cell.
		assertEquals("Mia", ((TextView) grid.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts the unmute service. runServices runs it, and waitFor idles until the
		// grid is empty; the provider's mute table must then be empty as well.
		TestHost.runServices();
		TestHost.waitFor(() -> grid.getCount() == 0);
		assertEquals(0, app.getContentResolver().query(StarlikeContract.Mute.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void upOnMutedUsersAndMyStarlikesLeadsToTheRiver() {
		controller = Robolectric.buildActivity(MutesActivity.class).setup();
		// Each screen is built and set up so that getSupportParentActivityIntent can be read from
		// it.
		ActivityController<BookmarkActivity> bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup();
		for (AppCompatActivity screen : new AppCompatActivity[] { controller.get(), bookmarks.get() }) {
			// Robolectric records no navigateUpTo; Up needs the parent that the support library finds
			assertEquals(CardsActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
			assertTrue(screen.onSupportNavigateUp());
		}
		bookmarks.pause().stop().destroy();
	}

	@Test
	public void aRefreshEndingWhileAwayStillStopsTheSpinner() throws Exception {
		// The same check runs for three BaseActivity subclasses, each of which the cast treats as
		// a refresh listener.
		for (Class<? extends BaseActivity> type : Arrays.asList(CardsActivity.class, BookmarkActivity.class, MutesActivity.class)) {
			ActivityController<? extends BaseActivity> screen = Robolectric.buildActivity(type).setup();
			RiverTest.settle(screen.get());
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.get().findViewById(R.id.swipe_container);
			// the pull: the layout shows the spinner, then calls its listener
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) screen.get()).onRefresh();
			// Stopping before the service runs makes its done broadcast arrive while the screen is
			// away.
			screen.pause().stop();
			TestHost.runServices();
			// back: the loaders that the broadcast restarted run on start, before resume restarts them
			screen.start();
			RiverTest.settle(screen.get());
			// Resume must not turn the spinner back on once the refresh has ended.
			screen.resume();
			RiverTest.settle(screen.get());
			// The class name is the failure message, naming which screen kept spinning.
			assertFalse(type.getSimpleName(), swipe.isRefreshing());
			screen.pause().stop().destroy();
		}
	}
}
