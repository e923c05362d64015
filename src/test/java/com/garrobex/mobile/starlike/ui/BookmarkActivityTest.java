/*
 * Drives the bookmark screen against a local stub server. Each bookmark is added to the server,
 * recorded through the app's add-bookmark call, and completed by running the IntentService that
 * call starts. The screen is built only after that, and its grid is checked for order, paging to
 * the end and pull refresh, using the sign-in, settle, scroll and ids helpers from RiverTest.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.GridView;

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

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<BookmarkActivity> controller;

	@Before
	public void setUp() throws Exception {
		server.start();
		RiverTest.signIn(server, app);
	}

	@After
	public void tearDown() {
		// controller is only assigned inside the test, so this teardown relies on the test having
		// built the activity.
		controller.pause().stop().destroy();
		server.stop();
	}

	private void bookmark(String id) throws Exception {
		server.addActivity(RiverTest.card(id, "TWITTER", 1000, "u1"));
		Utils.callAddBookmark(app, Utils.getStarlikeAccessToken(app), id);
		TestHost.runServices();
		// Spaces successive bookmarks at least 2 ms apart in wall-clock time; the test then
		// expects them newest first.
		Thread.sleep(2);
	}

	@Test
	public void bookmarksShowRefreshAndPageToTheEnd() throws Exception {
		// This adds 21 bookmarks, c100 to c120. The first page shows c120 down to c101 at
		// positions 0 to 19, so scrolling to 19 starts a load-more with older_id c101, which
		// brings c100 to position 20.
		for (int i = 100; i < 121; i++) {
			bookmark("c" + i);
		}
		controller = Robolectric.buildActivity(BookmarkActivity.class).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.gridview);
		RiverTest.settle(controller.get());
		assertEquals("c120", RiverTest.ids(grid).get(0));
		RiverTest.scrollTo(grid, 19);
		assertEquals("c101", shadowOf(app).peekNextStartedService().getStringExtra("older_id"));
		RiverTest.settle(controller.get());
		assertEquals("c100", RiverTest.ids(grid).get(20));
		// Once the last page is in, scrolling to the end again, before and after a settle, must
		// start no further service, which the null peek checks.
		RiverTest.scrollTo(grid, 0);
		RiverTest.scrollTo(grid, 20);
		RiverTest.settle(controller.get());
		RiverTest.scrollTo(grid, 0);
		RiverTest.scrollTo(grid, 20);
		assertNull(shadowOf(app).peekNextStartedService());
		// A bookmark added while the screen is open appears only after onRefresh, and then at the
		// top.
		bookmark("new");
		controller.get().onRefresh();
		RiverTest.settle(controller.get());
		assertEquals("new", RiverTest.ids(grid).get(0));
	}
}
