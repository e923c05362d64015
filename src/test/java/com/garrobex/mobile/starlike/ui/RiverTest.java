/*
 * Drives the card grid of CardsActivity against a local stub server. Each test signs in, seeds the
 * server with card JSON built by card and media, and opens the activity with open. It then waits
 * with settle until started services have run and no loader is still running. Assertions read grid
 * rows by activity_id through ids, or query the content provider directly through row. click
 * scrolls a card into view before clicking inside it, because only laid-out positions have child
 * views. tearDown destroys the activity, stops the server and clears the image loader's static
 * instance.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.ImageLoaderHelper;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RiverTest {

	/**
	 * A new stub server for each test instance; setUp starts it and tearDown stops it, so cards
	 * added in one test never reach another.
	 */
	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open, and tearDown calls through it unguarded, so every test here must call
	 * open.
	 */
	private ActivityController<CardsActivity> controller;
	private CardsActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		server.start();
		signIn(server, app);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
		// Clearing the static singleton makes the next test build its own image loader instead of
		// inheriting this one's queue.
		ReflectionHelpers.setStaticField(ImageLoaderHelper.class, "sInstance", null);
	}

	/**
	 * FACEBOOK is signed in first and its token is passed back on the TWITTER and LINKEDIN
	 * sign-ins, so all three services end up on one account token. The token, the launched-before
	 * flag and the three added-service flags are then stored in the app, giving the activity the
	 * state of a user who is already signed in.
	 */
	static void signIn(StarlikeStubServer server, Application app) throws Exception {
		String auth = "https://auth.service.example/oauth2/auth?response_type=token&client_id=1&login_hint=";
		// The token is the text between "access_token=" and the next "&": a redirect ending
		// "access_token=abc&x=1" gives "abc".
		String token = server.signInRedirect(auth + "FACEBOOK").split("access_token=")[1].split("&")[0];
		server.signInRedirect(auth + "TWITTER&access_token=" + token);
		server.signInRedirect(auth + "LINKEDIN&access_token=" + token);
		Utils.setStarlikeAccessToken(app, token);
		app.getSharedPreferences("starlike_prefs", 0).edit().putBoolean("starlike_prefs_has_launched_before", true).commit();
		for (Const.Services service : new Const.Services[] { Const.Services.SERVICE_FACEBOOK, Const.Services.SERVICE_TWITTER, Const.Services.SERVICE_LINKEDIN }) {
			Utils.setServiceAdded(app, service, true);
		}
	}

	/**
	 * totalLikes always equals the number of likers passed, and each liker's displayName is "Name
	 * " plus its id, which the mute test reads back from the header.
	 */
	static JSONObject card(String id, String service, long time, String... likers) throws Exception {
		JSONArray people = new JSONArray();
		for (String liker : likers) {
			people.put(new JSONObject().put("id", liker).put("displayName", "Name " + liker).put("screenName", liker).put("serviceName", service));
		}
		return new JSONObject().put("id", id).put("serviceName", service).put("title", "Title " + id).put("url", "http://post.example/" + id)
				.put("shareUrl", "http://share.example/" + id).put("timestamp", time).put("likers", people).put("canLike", true).put("totalLikes", likers.length);
	}

	/**
	 * Adds one media entry to the given card and returns that same card. The thumbnail URL comes
	 * from the card id, so card "p" gets a thumbnail ending in "/files/p.png", the URL the zoom
	 * assertion expects.
	 */
	private static JSONObject media(JSONObject card, String url, String type) throws Exception {
		return card.put("medias", new JSONArray().put(new JSONObject().put("url", url).put("type", type)
				.put("thumbnails", new JSONArray().put(new JSONObject().put("url", "http://localhost:8990/files/" + card.getString("id") + ".png")))));
	}

	/**
	 * Cards go to the server before the activity is built, so the very first load can already
	 * return them.
	 */
	private void open(JSONObject... cards) throws Exception {
		for (JSONObject card : cards) {
			server.addActivity(card);
		}
		controller = Robolectric.buildActivity(CardsActivity.class).setup();
		activity = controller.get();
		grid = (GridView) activity.findViewById(R.id.gridview);
		settle(activity);
	}

	/**
	 * Services run first, then the wait on loaders, so the grid is only read once both have
	 * finished.
	 */
	static void settle(FragmentActivity activity) throws Exception {
		TestHost.runServices();
		TestHost.waitFor(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
	}

	private void refresh() throws Exception {
		activity.onRefresh();
		settle(activity);
	}

	/**
	 * Walks every adapter position, not only the visible children, so the list gives the whole
	 * grid order.
	 */
	static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor cursor = (Cursor) grid.getItemAtPosition(i);
			ids.add(cursor.getString(cursor.getColumnIndexOrThrow("activity_id")));
		}
		return ids;
	}

	static void scrollTo(GridView grid, int position) {
		grid.setSelection(position);
		// Idling the main looper lets the grid lay out the new position and run its scroll
		// callbacks, which is what starts paging.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String id, int viewId) {
		int position = ids(grid).indexOf(id);
		scrollTo(grid, position);
		// Child views are numbered from the first visible position: adapter position 20 with
		// position 18 first on screen is child 2.
		grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the stored row rather than the grid, so the check does not depend on the grid having
	 * redrawn. The row must exist, because the result of moveToFirst is not checked.
	 */
	static String row(Application app, String id, String column) {
		try (Cursor cursor = app.getContentResolver().query(StarlikeContract.Activity.CONTENT_URI, null, "activity_id=?", new String[] { id }, null)) {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		}
	}

	@Test
	public void refreshShowsServerCardsTrendingThenNewestFirst() throws Exception {
		// c is the only trending card and comes first even though b is newer; the rest go newest
		// first: b at 3000, then a at 1000.
		open(card("a", "FACEBOOK", 1000, "u1"), card("b", "TWITTER", 3000, "u1"), card("c", "LINKEDIN", 2000, "u1").put("trending", true));
		assertEquals(Arrays.asList("c", "b", "a"), ids(grid));
		server.addActivity(card("d", "FACEBOOK", 4000, "u1"));
		refresh();
		// After refresh the new card d at 4000 goes in right after the trending c, ahead of b.
		assertEquals(Arrays.asList("c", "d", "b", "a"), ids(grid));
	}

	@Test
	public void pagingStopsAtAnEmptyOlderPage() throws Exception {
		JSONObject[] cards = new JSONObject[25];
		for (int i = 0; i < cards.length; i++) {
			// Ids c100 to c124 with timestamps 1000 to 1024, so newest first puts c124 at position
			// 0 and c105 at position 19.
			cards[i] = card("c" + (100 + i), "TWITTER", 1000 + i, "u1");
		}
		open(cards);
		scrollTo(grid, 19);
		// Reaching position 19 starts a service asking for cards older than c105, the card at that
		// position.
		assertEquals("c105", shadowOf(app).peekNextStartedService().getStringExtra("older_id"));
		settle(activity);
		assertEquals("c100", ids(grid).get(24));
		scrollTo(grid, 0);
		scrollTo(grid, 24);
		// At position 24 the request names c100, the oldest card, and the server has nothing older
		// to return.
		assertEquals("c100", shadowOf(app).peekNextStartedService().getStringExtra("older_id"));
		settle(activity);
		assertEquals(25, grid.getCount());
		scrollTo(grid, 0);
		scrollTo(grid, 24);
		// After that empty page, scrolling back to the end starts no further service.
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void emptyRiverThenFilterAsksForTheOtherServicesOnly() throws Exception {
		open();
		// With no cards on the server, the empty view is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview).getVisibility());
		server.addActivity(card("f", "FACEBOOK", 3000, "u1"));
		server.addActivity(card("t", "TWITTER", 2000, "u1"));
		server.addActivity(card("l", "LINKEDIN", 1000, "u1"));
		// Turning off the FACEBOOK switch leaves only the other two services in the grid.
		activity.findViewById(R.id.facebook_switch).performClick();
		settle(activity);
		assertEquals(Arrays.asList("t", "l"), ids(grid));
		// The provider holds no FACEBOOK rows at all, so the filter also applies to what is
		// fetched and stored, not only to what is shown.
		assertEquals(0, app.getContentResolver().query(StarlikeContract.Activity.CONTENT_URI, null, "activity_serviceName='FACEBOOK'", null, null).getCount());
	}

	@Test
	public void cardOpensLikesBookmarksAndShares() throws Exception {
		open(card("a", "FACEBOOK", 1000, "u1"));
		click("a", R.id.card_content_title);
		// The title opens the post's url in a viewer.
		assertEquals("http://post.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
		click("a", R.id.card_button_footer_fav_button);
		// The like is checked only after a refresh, against the stored activity_liked column; the
		// second click clears it back to 0.
		refresh();
		assertEquals("1", row(app, "a", "activity_liked"));
		click("a", R.id.card_button_footer_fav_button);
		refresh();
		assertEquals("0", row(app, "a", "activity_liked"));
		click("a", R.id.card_button_footer_starlike_button);
		settle(activity);
		assertNotEquals("0", row(app, "a", "activity_bookmarked_time"));
		click("a", R.id.card_button_footer_share_button);
		// The share button starts a chooser whose wrapped intent is the ACTION_SEND; its text is
		// the title, a blank line, then shareUrl.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Title a\n\nhttp://share.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mediaOpensZoomPlayerOrBrowser() throws Exception {
		open(media(card("p", "TWITTER", 3000, "u1"), "http://pic.example/p.jpg", "photo"),
				media(card("v", "TWITTER", 2000, "u1"), "http://video.example/v.mp4", "video"),
				media(card("f", "FACEBOOK", 1000, "u1"), "http://video.example/f.mp4", "video").put("idFromService", "123_456"),
				media(card("g", "FACEBOOK", 900, "u1"), "http://video.example/g.webm", "video").put("idFromService", "123_789"),
				media(card("h", "FACEBOOK", 800, "u1"), "http://video.example/h.mp4", "video"));
		// A TWITTER video goes straight to MediaPlaybackActivity with the media url.
		click("v", R.id.card_media_thumbnail);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaPlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.example/v.mp4", play.getStringExtra("url"));
		click("f", R.id.card_media_thumbnail);
		// The FACEBOOK case starts its activity only after work the click's looper idle does not
		// finish, so the test polls for it.
		TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("http://video.example/f.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		// not MP4, and a post the Graph API does not know: the browser
		for (String id : new String[] { "g", "h" }) {
			click(id, R.id.card_media_thumbnail);
			TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			assertEquals("http://post.example/" + id, shadowOf(activity).getNextStartedActivity().getDataString());
		}
		// A photo opens ImageZoomActivity with the thumbnail URL, not the media url.
		click("p", R.id.card_media_thumbnail);
		Intent zoom = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("http://localhost:8990/files/p.png", zoom.getStringExtra("starlike_extra_image_zoom_url"));
	}

	@Test
	public void mutingTheFirstLikerDropsTheirLikes() throws Exception {
		open(card("m", "FACEBOOK", 1000, "mia", "ned"), card("o", "FACEBOOK", 2000, "mia"));
		// The first liker icon of card m belongs to mia; the positive button of the dialog it
		// opens confirms the mute.
		click("m", R.id.card_header_liker_icon1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(activity);
		scrollTo(grid, 0);
		// Card o, whose only liker was mia, is gone; m stays because ned also liked it.
		assertEquals(Arrays.asList("m"), ids(grid));
		// The header now names ned as the remaining liker.
		assertEquals("Name ned", ((TextView) grid.getChildAt(0).findViewById(R.id.card_header_liker_display_name)).getText().toString());
	}

	@Test
	public void muteDialogKeepsItsPersonAcrossRotation() throws Exception {
		open(card("m", "FACEBOOK", 1000, "mia", "ned"));
		click("m", R.id.card_header_liker_icon1);
		// Recreating the activity between opening the dialog and confirming it checks that the
		// dialog still targets mia afterwards.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mute;
		// Other started services are skipped until the one whose action extra is 15; the loop
		// expects such a service to have been started.
		do {
			mute = shadowOf(app).getNextStartedService();
		} while (mute.getIntExtra("action", 0) != 15);
		assertEquals("mia", mute.getStringExtra("user_id"));
		assertEquals("FACEBOOK", mute.getStringExtra("starlike_service_name"));
	}
}
