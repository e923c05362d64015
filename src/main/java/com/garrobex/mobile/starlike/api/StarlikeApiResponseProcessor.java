/*
 * Turns API JSON responses into local state. Activity and mute lists become content provider
 * inserts, the access token and account details go to preferences, and the services response is
 * announced through local broadcasts. Each entry point unwraps the same envelope: a "response"
 * object whose statusCode must be 200 before its "data" object is read. Activity and mute entries
 * are built into one list of insert operations per call, applied in a single applyBatch, and then
 * signalled through notifyChange on the matching URI. A successful token exchange stores the token
 * and passes it straight to Utils.callGetServices.
 */
package com.garrobex.mobile.starlike.api;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses API JSON responses and writes the results into the content provider or shared
 * preferences. Each process method returns -1 when there is no JSON or no response object, or
 * when the provider rejects its batch, and otherwise returns the statusCode, which is 0 when that
 * field is absent.
 */
public class StarlikeApiResponseProcessor {

	/**
	 * Supplies the content resolver, the shared preferences and the local broadcast manager for
	 * every method, so it must be set before any process call.
	 */
	private Context mContext;

	public StarlikeApiResponseProcessor(Context context) {
		
		mContext = context;
		
	}
	
	public int processActivitiesResponse(JSONObject jsonObj) {

		int statusCode = -1;

		if (jsonObj == null) {
			return statusCode;
		}

		JSONObject responseObj = jsonObj.optJSONObject("response");
		if (responseObj == null) {
			return statusCode;
		}

		// optInt gives 0 when statusCode is missing or not numeric, so a response without it
		// returns 0 here rather than -1.
		statusCode = responseObj.optInt("statusCode");
		if (200 != statusCode) {
			return statusCode;
		}

		JSONObject dataObj = responseObj.optJSONObject("data");
		if (dataObj == null) {
			return statusCode;
		}

		JSONArray activitiesArray = dataObj.optJSONArray("activities");
		// An empty or missing activities list returns 200 without writing anything, so trending
		// activities in the same payload are also dropped.
		if (activitiesArray == null || activitiesArray.length() <= 0) {
			return statusCode;
		}

		ContentResolver contentResolver = mContext.getContentResolver();
		
		int activitiesLength = 0;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// Holds only non-empty ids, so a main-list activity whose id is missing (optString gives
		// "") is never marked trending.
		ArrayList<String> trendingActivityIdList = new ArrayList<String>();
		
		JSONArray trendingActivitiesArray = dataObj.optJSONArray("trendingActivities");
		if (trendingActivitiesArray != null && trendingActivitiesArray.length() > 0) {
			
			int trendingActivitiesLength = trendingActivitiesArray.length();
			for (int i = 0; i < trendingActivitiesLength; i++) {
				
				// The try covers a single element, so a trending entry that is not a JSON object
				// is skipped and the loop moves on to the rest.
				try {
					
					JSONObject trendingActivityObj = trendingActivitiesArray.getJSONObject(i);
					if (trendingActivityObj != null) {
						
						String trendingActivityId = trendingActivityObj.optString("id");
						
						if (!TextUtils.isEmpty(trendingActivityId)) {
							
							trendingActivityIdList.add(trendingActivityId);
							
							ContentProviderOperation.Builder activityBuilder = parseActivityObjectHelper(trendingActivityObj, true);
							
							ops.add(activityBuilder.build());
							
						}
						
					}
					
				} catch (JSONException e) {
					// no op
				}
			}
			
		}
		
		activitiesLength = (activitiesArray != null) ? activitiesArray.length() : 0;
		for (int i = 0; i < activitiesLength; i++) {
			
			try {
				
				JSONObject activityObj = activitiesArray.getJSONObject(i);
				if (activityObj != null) {
					
					// check if the array of trending activities contains this activity
					boolean isTrending = trendingActivityIdList.contains(activityObj.optString("id"));

					// The trending list must be filled before this loop so the lookup sees every
					// id. For example, trending [A] and activities [A, B] yield the ops
					// A(trending), A(trending), B(not trending).
					ContentProviderOperation.Builder activityBuilder = parseActivityObjectHelper(activityObj, isTrending);

					ops.add(activityBuilder.build());
					
				}
				
			} catch (JSONException e) {
				// no op
			}
		}
		
		// The batch holds only inserts, so rows already in the provider are not removed here;
		// whatever clearing happens is left to the provider or to other callers.
		try {
			
			// Trending rows are inserted before the main list. An id present in both arrays gets
			// two insert operations, so the provider's handling of duplicate activity_id values
			// decides what remains. If the batch throws, nothing is notified and the method
			// returns -1.
			contentResolver.applyBatch("com.garrobex.mobile.starlike", ops);
			// Runs only after the batch succeeds; a null observer means every registered observer
			// is told, and false requests no network sync.
			contentResolver.notifyChange(StarlikeContract.Activity.CONTENT_URI, null, false);
			
		} catch (OperationApplicationException e) {
			statusCode = -1;
		} catch (RemoteException e) {
			statusCode = -1;
		}
		
		return statusCode;
	}

	/**
	 * Flattens one activity object into a single insert builder with fixed column names; nested
	 * arrays contribute only their first usable element. The caller builds and batches the result.
	 */
	private ContentProviderOperation.Builder parseActivityObjectHelper(JSONObject activityObj, boolean isTrending) {
		
		String firstLikerIconUrl = null;
		String firstLikerDisplayName = null;
		String firstLikerScreenName = null;
		String firstLikerId = null;
		String firstLikerServiceName = null;
		
		String posterName = null;
		int posterCount = 0;
		String posterIconUrl = null;

		String mediaThumbnailUrl = null;
		String mediaUrl = null;
		String mediaType = null;

		int likerCount = 0;
		
		JSONArray likersArray = activityObj.optJSONArray("likers");
		int likersLength = (likersArray != null) ? likersArray.length() : 0;
		// likerCount counts only elements that parse as objects, so the first liker is taken from
		// the first object element even when earlier entries are malformed.
		for (int j = 0; j < likersLength; j++) {
			
			try {
				
				JSONObject likerObj = likersArray.getJSONObject(j);
				if (likerObj != null) {
					
					++likerCount;
					
					if (1 == likerCount) {
						
						firstLikerIconUrl = likerObj.optString("profileIcon");
						firstLikerDisplayName = likerObj.optString("displayName");
						firstLikerScreenName = likerObj.optString("screenName");
						firstLikerId = likerObj.optString("id");
						firstLikerServiceName = likerObj.optString("serviceName");
						
					}
					
				}
				
			} catch (JSONException e) {
				// no op
			}
			
		}
		
		JSONArray postersArray = activityObj.optJSONArray("posters");
		int postersLength = (postersArray != null) ? postersArray.length() : 0;
		// The loop stops at the first element that parses as an object; elements that throw are
		// skipped, so posters [bad, P1, P2] store P1.
		for (int j = 0; j < postersLength; j++) {
			
			try {
				
				JSONObject posterObj = postersArray.getJSONObject(j);
				if (posterObj != null && posterName == null && posterCount == 0) {
					
					posterName = posterObj.optString("displayName");
					posterIconUrl = posterObj.optString("profileIcon");
					break;
					
				}
				
			} catch (JSONException e) {
				// no op
			}
			
		}
		
		JSONArray mediasArray = activityObj.optJSONArray("medias");
		int mediasLength = (mediasArray != null) ? mediasArray.length() : 0;
		// Only the first media item and its first thumbnail are read. If the thumbnail element is
		// not an object, the url and type already read are kept and the thumbnail stays null.
		if (mediasLength > 0) {
			
			try {
				
				JSONObject mediaObj = mediasArray.getJSONObject(0);
				
				mediaUrl = mediaObj.optString("url");
				mediaType = mediaObj.optString("type");
				
				JSONArray thumbnailsArray = mediaObj.optJSONArray("thumbnails");
				int thumbnailsLength = (thumbnailsArray != null) ? thumbnailsArray.length() : 0;
				if (thumbnailsLength > 0) {
					
					JSONObject thumbnailObj = thumbnailsArray.getJSONObject(0);
					mediaThumbnailUrl = thumbnailObj.optString("url");
					
				}
				
			} catch (JSONException e) {
				// no op
			}
			
		}
		
		// The first-liker and poster fields stay null when their arrays are missing or empty;
		// string fields read with optString become "" instead.
		ContentProviderOperation.Builder activityBuilder = ContentProviderOperation.newInsert(StarlikeContract.Activity.CONTENT_URI);
		// Booleans are stored as 1 or 0. The liker count comes from totalLikes (default 0), not
		// from counting the likers array. The first liker's service name falls back to the
		// activity's own serviceName when it is null or empty, which covers activities with no
		// likers.
		activityBuilder
		.withValue("activity_id", activityObj.optString("id"))
		.withValue("activity_canLike", activityObj.optBoolean("canLike") ? 1 : 0)
		.withValue("activity_created", activityObj.optLong("created"))
		.withValue("activity_description", activityObj.optString("description"))
		.withValue("activity_descriptionHtml", activityObj.optString("descriptionHtml"))
		.withValue("activity_idFromService", activityObj.optString("idFromService"))
		.withValue("activity_liked", activityObj.optBoolean("liked") ? 1 : 0)
		.withValue("activity_serviceName", activityObj.optString("serviceName"))
		.withValue("activity_shareUrl", activityObj.optString("shareUrl"))
		.withValue("activity_timestamp", activityObj.optLong("timestamp"))
		.withValue("activity_title", activityObj.optString("title"))
		.withValue("activity_url", activityObj.optString("url"))
		.withValue("activity_first_liker_icon_url", firstLikerIconUrl)
		.withValue("activity_first_liker_display_name", firstLikerDisplayName)
		.withValue("activity_first_liker_screen_name", firstLikerScreenName)
		.withValue("activity_first_liker_id", firstLikerId)
		.withValue("activity_first_liker_service_name", TextUtils.isEmpty(firstLikerServiceName) ? activityObj.optString("serviceName") : firstLikerServiceName)
		.withValue("activity_liker_count", activityObj.optInt("totalLikes", 0))
		.withValue("activity_poster_name", posterName)
		.withValue("activity_poster_icon_url", posterIconUrl)
		.withValue("activity_media_thumbnail_url", mediaThumbnailUrl)
		.withValue("activity_media_url", mediaUrl)
		.withValue("activity_media_type", mediaType)
		.withValue("activity_is_trending", isTrending ? 1 : 0)
		.withValue("activity_bookmarked_time", activityObj.optLong("bookmarkedTime", 0L));
		
		return activityBuilder;
		
	}

	/**
	 * Returns the status code like the other processors, but it writes no provider rows and
	 * notifies no URI.
	 */
	public int processExchangeForStarlikeTokenResponse(JSONObject jsonObj) {

		int statusCode = -1;

		if (jsonObj == null) {
			return statusCode;
		}

		JSONObject responseObj = jsonObj.optJSONObject("response");
		if (responseObj == null) {
			return statusCode;
		}

		statusCode = responseObj.optInt("statusCode");
		if (200 != statusCode) {
			return statusCode;
		}

		JSONObject dataObj = responseObj.optJSONObject("data");
		if (dataObj == null) {
			return statusCode;
		}

		String starlikeAccessTokenStr = dataObj.optString("accessToken");
		// An empty or missing token still returns 200, but nothing is stored and no getServices
		// call is made.
		if (!TextUtils.isEmpty(starlikeAccessTokenStr)) {

			Utils.setStarlikeAccessToken(mContext, starlikeAccessTokenStr);

			// now that the Starlike access token has been obtained, call
			// getServices to get our userName and pushTag
			Utils.callGetServices(mContext, starlikeAccessTokenStr);
			
		}

		return statusCode;
	}

	/**
	 * Returns nothing. Callers learn the outcome through broadcasts: "starlike_services_updated"
	 * for a null or empty envelope, an empty services list, or a full parse, and
	 * "starlike_invalid_access_token" for a 401. Other non-200 codes and a missing data object
	 * send no broadcast at all.
	 */
	public void processGetServicesResponse(JSONObject jsonObj, Context context) {

		// Created up front so that extras from every service in the loop accumulate on one intent
		// and go out in a single broadcast at the end.
		Intent intent = new Intent("starlike_services_updated");
		
		if (jsonObj == null) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			return;
		}

		JSONObject responseObj = jsonObj.optJSONObject("response");
		if (responseObj == null) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			return;
		}

		int statusCode = responseObj.optInt("statusCode");
		if (200 != statusCode) {
			// A 401 clears the stored access token before announcing it, so listeners that check
			// the token already find it gone.
			if (401 == statusCode) {
				Utils.setStarlikeAccessToken(mContext, null);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("starlike_invalid_access_token"));
			}
			return;
		}

		JSONObject dataObj = responseObj.optJSONObject("data");
		if (dataObj == null) {
			return;
		}

		String userName = dataObj.optString("userName");
		// Preferences, broadcasts and the content resolver all go through mContext; the services
		// state is read and written through the context parameter instead.
		SharedPreferences prefs = mContext.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (TextUtils.isEmpty(userName)) {
			editor.remove("starlike_prefs_user_name");
		}
		else {
			editor.putString("starlike_prefs_user_name", userName);
		}
		// commit writes synchronously, so the user name is saved before the push tag is handled;
		// an empty value removes the key rather than storing "".
		editor.commit();

		String pushTag = dataObj.optString("pushTag");
		if (TextUtils.isEmpty(pushTag)) {
			editor.remove("starlike_prefs_push_tag");
		}
		else {
			editor.putString("starlike_prefs_push_tag", pushTag);
		}
		editor.commit();

		// Receives the raw value, which is "" when pushTag is absent, not null.
		Utils.setPushTag(mContext, pushTag);

		JSONArray servicesArray = dataObj.optJSONArray("services");
		if (servicesArray == null || servicesArray.length() <= 0) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			return;
		}

		String serviceName = null;
		String token = null;
		boolean added = false;
		String displayName =  null;
		
		int servicesLength = servicesArray.length();
		// Each service object is handled independently; one that fails to parse is skipped and the
		// rest still update the intent.
		for (int i = 0; i < servicesLength; i++) {
			
			try {
				
				JSONObject serviceObj = servicesArray.getJSONObject(i);
				
				token = serviceObj.optString("token");
				serviceName = serviceObj.optString("serviceName");
				added = serviceObj.optBoolean("added");
				// Reset on every pass so a service without userInfo does not inherit the display
				// name of the previous one.
				displayName = null;
				
				JSONObject userInfoObj = serviceObj.optJSONObject("userInfo");
				if (userInfoObj != null) {
					
					displayName = userInfoObj.optString("displayName");
					
				}
				
				// Read again for each service, so a change made for an earlier entry is seen by
				// later ones. Service names that match none of the four checks leave state and
				// intent untouched.
				int currentServicesState = Utils.getServicesState(context);

				// Facebook also stores the service token
				if (Utils.isFacebookService(serviceName)) {
					
					if (added) {
						
						// putExtra overwrites, so if a service name appears more than once the
						// last entry decides the added flag.
						intent.putExtra("starlike_extra_facebook_added_key", true);
						
						if (!TextUtils.isEmpty(displayName)) {
							
							intent.putExtra("starlike_extra_facebook_user_name_key", displayName);
							
						}

						if (!Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_FACEBOOK, true);
						}
						
						// Only this service stores its token; the same editor writes it, and a
						// removal stores null under the key.
						editor.putString("starlike_prefs_facebook_token", token);
						editor.commit();
						
					}
					else {
						
						intent.putExtra("starlike_extra_facebook_added_key", false);
					
						if (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_FACEBOOK))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_FACEBOOK, false);
						}
						
						editor.putString("starlike_prefs_facebook_token", null);
						editor.commit();
						
					}
					
				}
				else if (Utils.isGoogleService(serviceName)) {
					
					// The verifier is saved whenever it is present, whether or not the service is
					// marked added.
					String verifier = serviceObj.optString("verifier");
					if (!TextUtils.isEmpty(verifier)) {
						
						editor.putString("starlike_prefs_google_one_time_auth_code", verifier);
						editor.commit();
						
					}
					
					if (added) {
						
						intent.putExtra("starlike_extra_google_added_key", true);

						if (!TextUtils.isEmpty(displayName)) {
							
							intent.putExtra("starlike_extra_google_user_name_key", displayName);
							
						}

						// This service maps to the SERVICE_YOUTUBE flag rather than one named
						// after itself.
						if (!Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_YOUTUBE))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_YOUTUBE, true);
						}
						
					}
					else {
						
						intent.putExtra("starlike_extra_google_added_key", false);

						if (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_YOUTUBE))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_YOUTUBE, false);
						}
						
					}
					
				}
				else if (Utils.isLinkedinService(serviceName)) {
					
					if (added) {
						
						intent.putExtra("starlike_extra_linkedin_added_key", true);
						
						if (!TextUtils.isEmpty(displayName)) {
							
							intent.putExtra("starlike_extra_linkedin_user_name_key", displayName);
							
						}

						if (!Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_LINKEDIN, true);
						}
						
					}
					else {
						
						intent.putExtra("starlike_extra_linkedin_added_key", false);

						if (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_LINKEDIN))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_LINKEDIN, false);
						}

					}
					
				}
				else if (Utils.isTwitterService(serviceName)) {
					
					if (added) {
						
						intent.putExtra("starlike_extra_twitter_added_key", true);

						if (!TextUtils.isEmpty(displayName)) {
							
							intent.putExtra("starlike_extra_twitter_user_name_key", displayName);
							
						}

						if (!Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_TWITTER, true);
						}
						
					}
					else {
						
						intent.putExtra("starlike_extra_twitter_added_key", false);

						if (Utils.isServiceAdded(currentServicesState, Const.Services.SERVICE_TWITTER))
						{
							Utils.setServiceAdded(context, Const.Services.SERVICE_TWITTER, false);
						}
						
					}
					
				}
				
			} catch (JSONException e) {
				// no op
			}
			
		}
		
		// Sent after the whole services list is processed, carrying every added flag and display
		// name gathered in the loop.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				
	}

	/**
	 * Follows the same envelope and batch pattern as processActivitiesResponse: one insert per
	 * mute object, then one applyBatch and a notify on the Mute URI.
	 */
	public int processMutesResponse(JSONObject jsonObj) {

		int statusCode = -1;

		if (jsonObj == null) {
			return statusCode;
		}

		JSONObject responseObj = jsonObj.optJSONObject("response");
		if (responseObj == null) {
			return statusCode;
		}

		statusCode = responseObj.optInt("statusCode");
		if (200 != statusCode) {
			return statusCode;
		}

		JSONObject dataObj = responseObj.optJSONObject("data");
		if (dataObj == null) {
			return statusCode;
		}

		JSONArray mutesArray = dataObj.optJSONArray("mutes");
		if (mutesArray == null || mutesArray.length() <= 0) {
			return statusCode;
		}

		ContentResolver contentResolver = mContext.getContentResolver();
		
		int mutesLength = 0;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		mutesLength = (mutesArray != null) ? mutesArray.length() : 0;
		for (int j = 0; j < mutesLength; j++) {
			
			try {
				
				JSONObject muteObj = mutesArray.getJSONObject(j);
				if (muteObj != null) {
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(StarlikeContract.Mute.CONTENT_URI);
					builder.withValue("display_name", muteObj.optString("displayName"))
					.withValue("id", muteObj.optString("id"))
					.withValue("screen_name", muteObj.optString("screenName"))
					.withValue("service_type", muteObj.optString("serviceType"))
					.withYieldAllowed(true);

					ops.add(builder.build());
					
				}
				
			} catch (JSONException e) {
				// no op
			}
			
		}
		
		try {
			
			// Rows are only added, never cleared first; a batch failure returns -1 and skips the
			// notify.
			contentResolver.applyBatch("com.garrobex.mobile.starlike", ops);
			contentResolver.notifyChange(StarlikeContract.Mute.CONTENT_URI, null, false);

		} catch (OperationApplicationException e) {
			statusCode = -1;
		} catch (RemoteException e) {
			statusCode = -1;
		}

		return statusCode;
	}

}
