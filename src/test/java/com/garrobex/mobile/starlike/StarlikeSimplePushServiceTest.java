/*
 * Drives StarlikeSimplePushService.Receiver end to end against the stub server. Each test signs in
 * first and stores the access token. The push helper then hands the receiver a title and msg and
 * runs the queued services. The tests cover the trending notification and its back stack, the
 * new-activities button with its filtering by service, and messages that must be ignored. Any
 * screen a test opens is torn down before the server stops.
 */
package com.garrobex.mobile.starlike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.ui.CardsActivity;
import com.garrobex.mobile.starlike.ui.CardsDetailActivity;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.push.sdk.SimplePushFactory;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StarlikeSimplePushServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final StarlikeStubServer server = new StarlikeStubServer();
	private String token;
	/**
	 * Set only by tests that open a screen, so tearDown can finish it.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		server.start();
		String redirect = server.signInRedirect("https://auth.service.example/oauth2/auth?login_hint=FACEBOOK");
		// Takes the value after "access_token=" (13 characters) up to the next '&'. For example,
		// "...access_token=abc&x=1" gives "abc".
		token = redirect.substring(redirect.indexOf("access_token=") + 13).split("&")[0];
		Utils.setStarlikeAccessToken(app, token);
	}

	@After
	public void tearDown() {
		if (screen != null) {
			// Walks the opened screen through its end of life so it does not outlive the test.
			screen.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void trendingMessageNotifiesAndOpensTheActivity() throws Exception {
		server.addActivity(activity("a1", "Pushed post"));
		// Type 1 with id "a1" is the trending message; the activity is added to the server first
		// so the detail screen can load it.
		push("Trending now", "{\"i\":\"a1\",\"t\":1}");
		Notification notification = notifications().get(0);
		assertEquals("Trending now", shadowOf(notification).getContentTitle());
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// Two saved intents: the river under the detail screen, so going back from the detail
		// lands on the river.
		assertEquals(2, intents.length);
		assertEquals(CardsActivity.class.getName(), intents[0].getComponent().getClassName());
		Intent open = intents[1];
		assertEquals(CardsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a1", open.getStringExtra("pushed_activity_id"));
		screen = Robolectric.buildActivity(CardsDetailActivity.class, open).setup();
		CardsDetailActivity detail = (CardsDetailActivity) screen.get();
		// The detail screen loads asynchronously, so the test waits for the pushed activity's
		// title.
		TestHost.waitFor(() -> {
			TextView title = (TextView) detail.findViewById(R.id.card_content_title);
			return title != null && "Pushed post".contentEquals(title.getText());
		});
	}

	@Test
	public void newActivitiesMessageShowsTheRiverButtonUnlessAllFilteredOut() throws Exception {
		// Sets the launched-before preference before the river screen opens.
		app.getSharedPreferences("starlike_prefs", 0).edit().putBoolean("starlike_prefs_has_launched_before", true).commit();
		screen = Robolectric.buildActivity(CardsActivity.class).setup();
		CardsActivity river = (CardsActivity) screen.get();
		TestHost.runServices();
		String tag = server.pushTagOf(token);
		// Signing in registers two push tags: the server's tag for this token and the same tag
		// with "-newacts".
		assertEquals(Arrays.asList(tag, tag + "-newacts"), SimplePushFactory.getSimplePush(app).getTags());
		View button = river.findViewById(R.id.new_activities_notification_button);
		server.addActivity(activity("n1", "New post"));
		// Type 2 with no title is the new-activities message; it shows the button rather than a
		// notification.
		push(null, "{\"t\":2}");
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		TestHost.runServices();
		GridView grid = (GridView) river.findViewById(R.id.gridview);
		// Clicking the button fetches the river again, which should now hold the one new activity.
		TestHost.waitFor(() -> grid.getAdapter().getCount() == 1);
		// Toggles the service that the pushed activities belong to, so the next new-activities
		// push concerns only a filtered-out service.
		river.findViewById(R.id.facebook_switch).performClick();
		TestHost.runServices();
		push(null, "{\"t\":2}");
		// With that service filtered out, the button stays hidden.
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void malformedOrOtherMessagesShowNothing() throws Exception {
		server.addActivity(activity("a1", "Pushed post"));
		int[] broadcasts = { 0 };
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("starlike_new_activities_ingested_push_notification"));
		// Four messages that must be ignored: text that is not JSON, an unknown type 3, a trending
		// type 1 with no id, and a null msg.
		push("Trending now", "not json");
		push("Trending now", "{\"i\":\"a1\",\"t\":3}");
		push("Trending now", "{\"t\":1}");
		push("Trending now", null);
		assertTrue(notifications().isEmpty());
		// The counter proves no new-activities broadcast went out, beyond the absence of
		// notifications.
		assertEquals(0, broadcasts[0]);
	}

	private void push(String title, String msg) throws Exception {
		// Calls the receiver directly, then runs the services it queued, so results are in place
		// when this returns.
		new StarlikeSimplePushService.Receiver().onReceive(app, new Intent().putExtra("title", title).putExtra("msg", msg));
		TestHost.runServices();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static JSONObject activity(String id, String title) throws Exception {
		// Minimal stub-server activity under the FACEBOOK service name, which the service switch
		// in the second test filters out.
		return new JSONObject().put("id", id).put("serviceName", "FACEBOOK").put("title", title).put("timestamp", 1000);
	}
}
