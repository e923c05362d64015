/*
 * Tests the more-apps screen and the MoreAppsManager singleton against the stub server's app feed,
 * which is a JSON array of entries built by app(). The screen loads the feed off the main thread,
 * so the tests wait with TestHost.waitFor, idling the main looper until a condition holds.
 * shownList registers a one-shot listener to learn when the manager has dispatched an event. It
 * then returns the list's adapter, which is null when none was set.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.core.moreapps.MoreAppsEvent;
import com.garrobex.mobile.core.moreapps.MoreAppsEventListener;
import com.garrobex.mobile.core.moreapps.MoreAppsForceGetEvent;
import com.garrobex.mobile.core.moreapps.MoreAppsManager;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	private final StarlikeStubServer server = new StarlikeStubServer();

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheFedAppsButThisOneAndOpensTheStore() throws Exception {
		// Of the three entries, the one whose package is this app's own is left out, which leaves
		// Alpha and Beta.
		server.setMoreApps(new JSONArray().put(app("Starlike", "com.garrobex.mobile.starlike"))
				.put(app("Alpha", "com.example.alpha")).put(app("Beta", "com.example.beta")));
		MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.moreapps_list);
		TestHost.waitFor(() -> list.getAdapter() != null);
		// Idling 100 ms more lets the list lay out its rows after the adapter appears, so
		// getChildCount counts them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			String name = (i == 0) ? "Alpha" : "Beta";
			assertEquals(name, ((TextView) list.getChildAt(i).findViewById(R.id.moreapps_appname)).getText().toString());
			// The description wraps the name in bold tags, yet the shown text reads "About Alpha"
			// with no tags in it.
			assertEquals("About " + name, ((TextView) list.getChildAt(i).findViewById(R.id.moreapps_apptext)).getText().toString());
		}
		list.getChildAt(1).performClick();
		// Clicking a row opens that entry's storeUrl as the data string.
		assertEquals("https://store.example/com.example.beta", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFeedThatFailsOrLeavesNothingSetsNoList() throws Exception {
		// Before any feed is set, the screen sets no adapter.
		assertNull(shownList());
		// Alpha is marked installed, so the feed holds only this app and an installed one, and
		// again no adapter is set.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.alpha";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		server.setMoreApps(new JSONArray().put(app("Starlike", "com.garrobex.mobile.starlike")).put(app("Alpha", "com.example.alpha")));
		assertNull(shownList());
	}

	@Test
	public void withoutNetworkTheCallbackGetsAnEmptyEventOnce() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, forceGetAppList calls back at once with one event whose app list
		// is null. A later failure dispatch does not reach that callback again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<MoreAppsForceGetEvent> events = new ArrayList<MoreAppsForceGetEvent>();
		MoreAppsManager.getInstance().forceGetAppList(app, events::add);
		assertEquals(1, events.size());
		assertNull(events.get(0).getAppList());
		MoreAppsManager.getInstance().dispatchEvent(new MoreAppsEvent("GET_DATA_FAILURE", null));
		assertEquals(1, events.size());
	}

	private Object shownList() throws Exception {
		boolean[] done = { false };
		MoreAppsManager.getInstance().addEventListener(new MoreAppsEventListener() {
			@Override
			public boolean onEvent(MoreAppsEvent event) {
				// The listener removes itself on its first event, so it does not fire for later
				// screens or tests; returning true also sets done.
				MoreAppsManager.getInstance().removeEventListener(this);
				return done[0] = true;
			}
		});
		MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		TestHost.waitFor(() -> done[0]);
		return ((ListView) activity.findViewById(R.id.moreapps_list)).getAdapter();
	}

	private static JSONObject app(String name, String packageName) throws Exception {
		// Builds one feed entry. The description wraps the name in bold tags, and storeUrl ends
		// with the package name, which the click test checks.
		return new JSONObject().put("name", name).put("description", "About <b>" + name + "</b>").put("iconUrl", "http://localhost:8990/files/" + name + ".png")
				.put("storeUrl", "https://store.example/" + packageName).put("packageName", packageName);
	}
}
