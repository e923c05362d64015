/*
 * Each intent's action code picks one server request plus its follow-up. Every request goes
 * through call(), and statusOf and dataOf judge the answer. Only a status of 200 with a data
 * object counts as success; no answer, bad JSON or any other status counts as failure. Some
 * actions chain a second step on success, such as refreshing the services list after an add, or
 * asking for the river again after a mute. Results go to the provider directly or through
 * StarlikeApiResponseProcessor, and screens learn of them through the local broadcasts sent here.
 */
package com.garrobex.mobile.starlike.api;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs every server call the screens ask for by the "action" extra, one at a time on a worker
 * thread. Answers go through StarlikeApiResponseProcessor or straight into the provider, and the
 * screens hear about them through local broadcasts.
 */
public class StarlikeApiService extends IntentService {

	/**
	 * Where the server listens.
	 */
	static final String API_BASE_URL = "http://localhost:8990/api/";

	/**
	 * Sent as the count of each activities or bookmarks page.
	 */
	private static final int PAGE_SIZE = 20;

	public StarlikeApiService() {
		super("StarlikeApiService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		StarlikeApiResponseProcessor processor = new StarlikeApiResponseProcessor(this);
		// A missing action extra reads as 0, which matches no case and does nothing.
		int action = intent.getIntExtra("action", 0);
		String token = intent.getStringExtra("starlike_access_token");
		String serviceName = intent.getStringExtra("starlike_service_name");
		String activityId = intent.getStringExtra("activity_id");
		JSONObject json;
		JSONObject data;

		switch (action) {
		case 1:
		case 10:
			// Bookmarks come back in the same shape as activities and land in the same table.
			String olderId = intent.getStringExtra("older_id");
			// Only activities send the enabled services. For bookmarks that value is null and
			// call() leaves it out, just as it leaves out a null older_id.
			json = call("GET", action == 1 ? "activities" : "bookmarks", "access_token", token,
					"services", action == 1 ? Utils.geyIncludeServices(Utils.getServicesState(this)) : null,
					"older_id", olderId, "count", String.valueOf(PAGE_SIZE));
			processor.processActivitiesResponse(json);
			data = dataOf(json);
			Intent doneIntent = new Intent(action == 1 ? "starlike_get_activities_done" : "starlike_get_bookmarks_done");
			// True only for a load-more request (older_id set) whose successful answer has an
			// empty activities array. For example, older_id "x" with [] gives true, while a first
			// page with [] gives false.
			doneIntent.putExtra("starlike_extra_load_more_hit_bottom", olderId != null && data != null && data.optJSONArray("activities").length() == 0);
			// Echoed from the request, so the receiver gets back the value it sent.
			doneIntent.putExtra("starlike_extra_previous_current_activity_id", intent.getStringExtra("previous_current_activity_id"));
			send(doneIntent);
			break;
		case 9:
			// A single activity goes through the same processing as a page, and no done broadcast
			// follows.
			processor.processActivitiesResponse(call("GET", "activity", "access_token", token, "id", activityId));
			break;
		case 2:
		case 3:
			json = call("POST", action == 2 ? "token" : "services/add", "access_token", token, "service", serviceName,
					"twitter_access_token", intent.getStringExtra("twitter_access_token"),
					"twitter_access_token_secret", intent.getStringExtra("twitter_access_token_secret"),
					"google_one_time_authorization_code", intent.getStringExtra("google_one_time_authorization_code"));
			// For action 2 the processor reads the token answer and reports its status; action 3
			// only reads the status. -1 means no JSON answer came back.
			int statusCode = (action == 2) ? processor.processExchangeForStarlikeTokenResponse(json) : statusOf(json);
			if (200 != statusCode) {
				// Twitter services report a bad token and others a bad one-time code. An
				// unreachable server takes this same path.
				send(new Intent(Utils.isTwitterService(serviceName) ? "starlike_invalid_twitter_token" : "starlike_invalid_one_time_authorization_code"));
			} else if (action == 3) {
				// Only a successful add refreshes the services list; a token exchange does not.
				getServices(processor, token);
			}
			break;
		case 4:
			data = dataOf(call("GET", "services/webauth", "access_token", token, "service", serviceName));
			Intent webAuthIntent = new Intent("starlike_start_web_auth_flow");
			webAuthIntent.putExtra("starlike_extra_service_name", serviceName);
			// A failed request still broadcasts, with a null URL.
			webAuthIntent.putExtra("starlike_extra_web_auth_url", (data == null) ? null : data.optString("url"));
			send(webAuthIntent);
			break;
		case 5:
			getServices(processor, token);
			break;
		case 6:
			call("POST", "services/delete", "access_token", token, "service", serviceName);
			// The list is fetched again whatever the delete returned, so the stored services
			// follow the server.
			getServices(processor, token);
			break;
		case 7:
		case 8:
		case 11:
		case 12:
			// The server answers the activity as this user now sees it, and the stored row follows.
			String path = (action == 7) ? "like" : (action == 8) ? "unlike" : (action == 11) ? "bookmark" : "unbookmark";
			data = dataOf(call("POST", path, "access_token", token, "id", activityId));
			if (data != null) {
				ContentValues values = new ContentValues();
				// Fields the answer lacks read as false and 0, so a missing bookmarkedTime stores
				// 0.
				values.put("activity_liked", data.optBoolean("liked") ? 1 : 0);
				values.put("activity_bookmarked_time", data.optLong("bookmarkedTime"));
				// A failed call writes nothing, leaving the row as it was.
				getContentResolver().update(StarlikeContract.Activity.CONTENT_URI, values, "activity_id=?", new String[] { activityId });
			}
			break;
		case 13:
			int profileStatusCode = statusOf(call("POST", "profile", "access_token", token, "profile_name", intent.getStringExtra("profile_name")));
			Intent profileIntent = new Intent("starlike_update_profile_done");
			// Success means status 200 only. The raw code goes along as well: -1 when no JSON came
			// back, 0 when the response lacks statusCode.
			profileIntent.putExtra("starlike_extra_update_profile_succeeded", 200 == profileStatusCode);
			profileIntent.putExtra("starlike_extra_update_profile_name_status_code", profileStatusCode);
			send(profileIntent);
			break;
		case 14:
			processor.processMutesResponse(call("GET", "mutes", "access_token", token));
			// Sent whether or not the request succeeded.
			send(new Intent("starlike_get_mutes_done"));
			break;
		case 15:
			String mutedId = intent.getStringExtra("user_id");
			if (dataOf(call("POST", "mute", "access_token", token, "service", serviceName, "user_id", mutedId,
					"display_name", intent.getStringExtra("display_name"), "screen_name", intent.getStringExtra("screen_name"))) != null) {
				// The server stops sending the muted person as a liker: their cards go, and the river's
				// first page comes again with the next likers.
				getContentResolver().delete(StarlikeContract.Activity.CONTENT_URI, "activity_first_liker_id=? AND activity_first_liker_service_name=?", new String[] { mutedId, serviceName });
				Utils.callGetActivities(this, token, null, null);
			}
			break;
		case 16:
			String userId = intent.getStringExtra("user_id");
			if (dataOf(call("POST", "unmute", "access_token", token, "service", serviceName, "user_id", userId)) != null) {
				// The stored mute row is removed only once the server confirms the unmute.
				getContentResolver().delete(StarlikeContract.Mute.CONTENT_URI, "id=? AND service_type=?", new String[] { userId, serviceName });
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the services list and hands it to the processor together with this service.
	 */
	private void getServices(StarlikeApiResponseProcessor processor, String token) {
		processor.processGetServicesResponse(call("GET", "services", "access_token", token), this);
	}

	private void send(Intent intent) {
		// Local broadcasts reach only receivers registered in this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Sends the name/value pairs (null values left out) in the query of a GET or the form body of
	 * a POST. Returns null when the server cannot be reached or does not answer JSON.
	 */
	private JSONObject call(String method, String path, String... params) {
		try {
			StringBuilder query = new StringBuilder();
			// params alternate name and value. For example,
			// ("access_token","t","older_id",null,"count","20") becomes access_token=t&count=20.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null) {
					// Only values are URL-encoded; names go in as written.
					query.append(query.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
			}
			boolean post = "POST".equals(method);
			// A GET with no pairs still ends in a bare "?".
			HttpURLConnection connection = (HttpURLConnection) new URL(API_BASE_URL + path + (post ? "" : "?" + query)).openConnection();
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// An error status makes getInputStream throw an IOException, so it also yields null,
			// as does a body that is not a JSON object.
			return new JSONObject(Utils.convertStreamToString(connection.getInputStream()));
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static int statusOf(JSONObject json) {
		// -1 marks no answer or no response object. A response without statusCode reads as 0
		// through optInt.
		JSONObject responseObj = (json == null) ? null : json.optJSONObject("response");
		return (responseObj == null) ? -1 : responseObj.optInt("statusCode");
	}

	private static JSONObject dataOf(JSONObject json) {
		// A status of 200 means the response object exists, so only the data object may be null
		// here.
		return (200 == statusOf(json)) ? json.optJSONObject("response").optJSONObject("data") : null;
	}
}
