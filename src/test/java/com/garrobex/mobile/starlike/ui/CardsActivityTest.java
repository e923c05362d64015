/*
 * Checks the main cards screen under Robolectric. It covers what app start has set up (Fabric
 * kits, metrics agents), the tutorial opened on first run together with push registration, the
 * drawer's service switches, and the screens each drawer item opens. The launched helper skips the
 * first-run path. It writes the has-launched and services-state preferences before the activity is
 * built, then answers whatever the screen started with RESULT_OK. Started intents are checked by
 * target class and data through assertOpens.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;

import com.crashlytics.android.Crashlytics;
import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.ui.services.ServicesActivity;
import com.garrobex.mobile.starlike.ui.services.UpdateProfileActivity;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.push.sdk.SimplePush;
import com.garrobex.push.sdk.SimplePushFactory;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardsActivityTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void appStartOpensTutorialAndRegistersPushWithoutTags() throws Exception {
		// The last two kits are found by counting from the end, so the check holds however many
		// kits come before them.
		int n = Fabric.kits.size();
		assertTrue(Fabric.kits.get(n - 1) instanceof Crashlytics);
		assertTrue(Fabric.kits.get(n - 2) instanceof TwitterCore);
		// The agent at index 2 is the one whose received log these tests read; its first entry
		// must be the init message.
		assertEquals(3, MetricsApplication.getAgents().size());
		assertEquals("[us.starlike_app] init", MetricsApplication.getAgents().get(2).received.get(0));

		// Clears the static sSimplePush field by reflection so getSimplePush builds a fresh
		// instance here instead of returning one left by an earlier test. The "old" tag set on it
		// must then be gone once the activity has registered.
		Field single = SimplePushFactory.class.getDeclaredField("sSimplePush");
		single.setAccessible(true);
		single.set(null, null);
		SimplePush push = SimplePushFactory.getSimplePush(mContext);
		push.setTags(Arrays.asList("old"));
		CardsActivity activity = Robolectric.setupActivity(CardsActivity.class);
		// With no has-launched preference, the screen opens IntroActivity for a result under
		// LAUNCH_INTRO_REQUEST_CODE.
		ShadowActivity.IntentForResult intro = shadowOf(activity).getNextStartedActivityForResult();
		assertOpens(IntroActivity.class, null, intro.intent);
		assertEquals(CardsActivity.LAUNCH_INTRO_REQUEST_CODE, intro.requestCode);
		assertTrue(push.isRegistered());
		assertTrue(push.getTags().isEmpty());
	}

	@Test
	public void eventWithoutDetailsIsStillTracked() {
		// This is the same list the metrics agent appends to. The check on its last entry shows
		// that an event with null details still produces an entry.
		List<String> received = MetricsApplication.getAgents().get(2).received;
		MetricsHelper.trackEvent("EVENT: Card Liked", null);
		assertTrue(received.get(received.size() - 1).contains("event EVENT: Card Liked"));
	}

	private CardsActivity launched(int servicesState) {
		// commit writes synchronously, so the flags are stored before setupActivity reads them.
		mContext.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE).edit().putBoolean("starlike_prefs_has_launched_before", true).putInt("starlike_prefs_services_state", servicesState).commit();
		CardsActivity activity = Robolectric.setupActivity(CardsActivity.class);
		// Answers the activity started during creation with RESULT_OK and no data, so the screen
		// is past that step before the test clicks anything.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		return activity;
	}

	@Test
	public void drawerSwitchesFilterServicesAndFacebookNote() {
		// The state built from three bitmask constants must show the first drawer item, hide the
		// twitter one, leave the linkedin switch off and show the note.
		CardsActivity activity = launched(Const.FACEBOOK_SERVICE_ADDED_BITMASK | Const.LINKEDIN_SERVICE_ADDED_BITMASK | Const.LINKEDIN_SERVICE_FILTER_OUT_BITMASK);
		View note = activity.findViewById(R.id.emptyview_fb_note);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_item_facebook).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.drawer_item_twitter).getVisibility());
		assertFalse(((Checkable) activity.findViewById(R.id.linkedin_switch)).isChecked());
		assertEquals(View.VISIBLE, note.getVisibility());

		activity.findViewById(R.id.facebook_switch).performClick();
		// Each switch click changes the stored state at once, since Utils.getServicesState reads
		// it right after. The note goes INVISIBLE, not GONE, so the layout keeps its space.
		assertEquals(1 | 2 | 16 | 32, Utils.getServicesState(activity));
		assertEquals(View.INVISIBLE, note.getVisibility());
		activity.findViewById(R.id.linkedin_switch).performClick();
		activity.findViewById(R.id.facebook_switch).performClick();
		assertEquals(1 | 16, Utils.getServicesState(activity));
		assertEquals(View.VISIBLE, note.getVisibility());
	}

	/**
	 * Clicks the view and returns the next started intent, which is null if the click started
	 * nothing.
	 */
	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Compares class name and data. Passing null as data asserts that the intent carries none.
	 */
	private void assertOpens(Class<?> type, Uri data, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(data, intent.getData());
	}

	@Test
	public void drawerLinksStartTheirScreens() {
		CardsActivity a = launched(0);
		Intent services = click(a, R.id.drawer_item_services);
		assertOpens(ServicesActivity.class, null, services);
		assertEquals(a.getString(R.string.service_screen_launch_screen_drawer), services.getStringExtra("starlike_extra_service_screen_launch_from"));
		assertOpens(BookmarkActivity.class, null, click(a, R.id.drawer_item_my_starlikes));
		assertOpens(UpdateProfileActivity.class, null, click(a, R.id.drawer_item_profile));
		assertOpens(MutesActivity.class, null, click(a, R.id.drawer_item_muted_users));
		Intent rate = click(a, R.id.drawer_item_rate_app);
		// Joining action and data into one string checks both in a single assertion: ACTION_VIEW
		// with the store URL as data.
		assertEquals(Intent.ACTION_VIEW + a.getString(R.string.starlike_play_store_url), rate.getAction() + rate.getData());
		// pages and urls are parallel arrays. Each drawer page must open the web view activity
		// with the matching string resource, parsed as its data URI.
		int[] pages = {R.id.drawer_item_about_starlike, R.id.drawer_item_about_alpha, R.id.drawer_item_privacy_policy, R.id.drawer_item_eula};
		int[] urls = {R.string.about_starlike_url, R.string.aol_alpha_url, R.string.privacy_policy_url, R.string.eula_url};
		for (int i = 0; i < pages.length; i++) {
			assertOpens(StarlikeWebviewActivity.class, Uri.parse(a.getString(urls[i])), click(a, pages[i]));
		}
		assertOpens(IntroActivity.class, null, click(a, R.id.drawer_item_tutorial));
		// Feedback wraps an ACTION_SENDTO intent in a chooser. The inner intent is read from
		// EXTRA_INTENT and must address the feedback email as a mailto URI.
		Intent chooser = click(a, R.id.drawer_item_feedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.fromParts("mailto", a.getString(R.string.feedback_email), null), mail.getData());
	}
}
