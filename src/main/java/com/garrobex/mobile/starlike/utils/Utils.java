/*
 * Static helpers that share one private preference file, "starlike_prefs", which holds the login
 * token, the Facebook token, the user name, the push tag and a packed int of per-service flags.
 * The call helpers check their inputs, then start StarlikeApiService with an integer "action"
 * extra, the access token and request-specific extras. The services-state helpers set and read an
 * "added" bit and a "filtered out" bit per service in that int, then turn it into a comma list of
 * included services or a selection string for excluded ones. The remaining helpers size card
 * images from the display and resources, build image and Graph URLs, blur a bitmap for a view's
 * background, set push tags and read a stream into text.
 */
package com.garrobex.mobile.starlike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.api.StarlikeApiService;
import com.garrobex.push.sdk.SimplePush;
import com.garrobex.push.sdk.SimplePushFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Has no fields, so state persists only in the preference file and any component holding a Context
 * can call these helpers.
 */
public class Utils {

	/**
	 * Returns null when the context is null or the token key has never been stored or was removed.
	 */
	public static String getStarlikeAccessToken(Context context) {
		String accessToken = null;

		if (null != context) {
			SharedPreferences globalSettings = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);

			if (null != globalSettings)
				accessToken = globalSettings.getString("starlike_prefs_access_token_key", null);
		}

		return accessToken;

	}

	/**
	 * A null or empty token removes the key, so the getter then returns null again; commit()
	 * writes synchronously, so a read straight after sees the new value. Unlike the getter, a null
	 * context here throws.
	 */
	public static void setStarlikeAccessToken(Context context, String accessToken) {
		SharedPreferences globalSettings = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = globalSettings.edit();
		
		if (TextUtils.isEmpty(accessToken))
			editor.remove("starlike_prefs_access_token_key");
		else
			editor.putString("starlike_prefs_access_token_key", accessToken);

		editor.commit();
	}

	public static String getFacebookToken(Context context) {
		String accessToken = null;

		if (null != context) {
			SharedPreferences globalSettings = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);

			if (null != globalSettings)
				accessToken = globalSettings.getString("starlike_prefs_facebook_token", null);
		}

		return accessToken;

	}
	
	/**
	 * Returns null unless both the stored Facebook token and the id are present. With id "123" the
	 * id becomes the path segment and the token the access_token query value; the token is read
	 * from preferences twice, once to test and once to format.
	 */
	public static String formFacebookGraphApiUrl(String facebookId, Context context)
	{
		String url = null;
		if (null!=Utils.getFacebookToken(context)&&null!=facebookId)
		{
			url = String.format("https://graph.facebook.com/v1.0/%s?access_token=%s", facebookId, Utils.getFacebookToken(context));
		}
		return url;
	}

	/**
	 * Drops everything after the first '?', then takes the extension from the last '.' of what
	 * remains and compares it case-insensitively. Example: "media/clip.MP4?sig=1" gives
	 * "media/clip.MP4", extension ".MP4", result true; "clip.mp4.html" gives ".html", result
	 * false.
	 */
	public static Boolean isVideoInMP4(String videoUrl) {
		String[] url = videoUrl.split("\\?");
		int i = url[0].lastIndexOf(".");
		String extansion = url[0].substring(i, url[0].length());
		return extansion.equalsIgnoreCase(".mp4");

	}

	/**
	 * All call helpers follow this pattern: validate, build an explicit intent for
	 * StarlikeApiService, call startService. A true result only means the intent was handed to the
	 * system; the outcome of the request itself is not known here.
	 */
	public static boolean callGetServices(Context context, String accessToken) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 5);
			intent.putExtra("starlike_access_token", accessToken);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callDeleteService(Context context, String accessToken, String service) {
		boolean isOk = false;
		// Unlike callGetServices, this also needs a non-empty service name, sent as the
		// "starlike_service_name" extra.
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(service)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 6);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("starlike_service_name", service);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Returns true when the intent is started and false (through the else branch) when the token
	 * is empty or the context null.
	 */
	public static boolean callGetActivities(Context context, String accessToken, String olderId, String currentActivityId) {
		boolean isOk = true;
		if (!TextUtils.isEmpty(accessToken) && null != context) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 1);
			intent.putExtra("starlike_access_token", accessToken);
			// Both paging extras are optional and are put only when non-empty, so the service sees
			// the key as absent rather than as an empty string.
			if (!TextUtils.isEmpty(olderId)) {
				intent.putExtra("older_id", olderId);
			}
			if (!TextUtils.isEmpty(currentActivityId)) {
				intent.putExtra("previous_current_activity_id", currentActivityId);
			}
			context.startService(intent);
		} else
			isOk = false;
		return isOk;
	}

	/**
	 * Needs a non-empty activity id, sent under "activity_id"; the like, unlike and bookmark
	 * helpers below use the same key and checks, differing only in action code.
	 */
	public static boolean callGetSingleActivity(Context context, String accessToken, String activityId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(activityId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 9);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("activity_id", activityId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callLikeActivity(Context context, String accessToken, String activityId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(activityId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 7);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("activity_id", activityId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callUnlikeActivity(Context context, String accessToken, String activityId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(activityId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 8);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("activity_id", activityId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Takes the same optional paging extras as callGetActivities, under a different action code.
	 */
	public static boolean callGetBookmakrs(Context context, String accessToken, String olderId,String previousCurrentActivityId) {

		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 10);
			intent.putExtra("starlike_access_token", accessToken);
			if (!TextUtils.isEmpty(olderId)) {
				intent.putExtra("older_id", olderId);
			}
			if (!TextUtils.isEmpty(previousCurrentActivityId)) {
				intent.putExtra("previous_current_activity_id", previousCurrentActivityId);
			}
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callAddBookmark(Context context, String accessToken, String activityId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(activityId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 11);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("activity_id", activityId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callDeleteBookmark(Context context, String accessToken, String activityId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(activityId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 12);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("activity_id", activityId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	/**
	 * An empty display name is rejected, so this helper cannot clear the profile name.
	 */
	public static boolean callUpdateProfileName(Context context, String accessToken, String displayName) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(displayName)) {

			Intent intent = new Intent(context, StarlikeApiService.class);

			intent.putExtra("action", 13);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("profile_name", displayName);

			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	public static boolean callGetMutes(Context context, String accessToken) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 14);
			intent.putExtra("starlike_access_token", accessToken);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Only the service name and service id are required; display and screen names are put as
	 * given, even when null or empty.
	 */
	public static boolean callAddMute(Context context, String accessToken, String service, String serviceId, String displayName, String screenName) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(service) && !TextUtils.isEmpty(serviceId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 15);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("starlike_service_name", service);
			intent.putExtra("user_id", serviceId);
			intent.putExtra("display_name", displayName);
			intent.putExtra("screen_name", screenName);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * Sends the same service name and user id keys as callAddMute but no display or screen name.
	 */
	public static boolean callDeleteMute(Context context, String accessToken, String service, String serviceId) {
		boolean isOk = false;
		if (!TextUtils.isEmpty(accessToken) && null != context && !TextUtils.isEmpty(service) && !TextUtils.isEmpty(serviceId)) {

			Intent intent = new Intent(context, StarlikeApiService.class);
			intent.putExtra("action", 16);
			intent.putExtra("starlike_access_token", accessToken);
			intent.putExtra("starlike_service_name", service);
			intent.putExtra("user_id", serviceId);
			context.startService(intent);
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * Pixel sizes returned by the two card-size helpers; getDetailCardImageSize may set height to
	 * -1.
	 */
	public static class ImageSize
	{
		public int width;
		public int height;
	}
	
	/**
	 * Width is the usable screen width shared by all columns; height is that width at 16:9.
	 * Example: screen 1080, 2 columns, stroke 2, spacing 8, grid padding 8, content padding 12
	 * gives strokes 8, gaps 8, paddings 40, width (1080-56)/2 = 512, height 512*9/16 = 288.
	 */
	public static ImageSize getGridCardImageSize(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int screenWidth  = size.x;
		
		Resources resources = activity.getResources();
		final int COLUMNS = resources.getInteger(R.integer.num_column);
		// Each column has a border on both sides, hence two strokes per column, while gaps sit
		// only between columns, hence COLUMNS-1.
		final int STROKES_WIDTH = resources.getDimensionPixelSize(R.dimen.card_border_stroke_size) * COLUMNS * 2;
		final int GAPS_WIDTH = resources.getDimensionPixelSize(R.dimen.grid_card_horizontal_spacing) * (COLUMNS>0?COLUMNS-1:0);
		final int PADDDINGS_WIDTH = resources.getDimensionPixelOffset(R.dimen.grid_card_padding) * 2 + resources.getDimensionPixelSize(R.dimen.card_content_horizontal_padding) * 2;
		
		ImageSize imageSize = new ImageSize();
		
		// Neither the sw600dp nor the sw720dp flag set and a width over 1920 px: the width is
		// clamped to the fixed 1794 before the division.
		if (!resources.getBoolean(R.bool.isSW600DP) && 
			!resources.getBoolean(R.bool.isSW720DP) && screenWidth > 1920) {
			screenWidth = 1794;
		}
		
		// On sw720dp screens over 1920 px only two thirds of the width is used: 2560 becomes
		// 2560*2/3 = 1706 after integer truncation.
		if (resources.getBoolean(R.bool.isSW720DP) && screenWidth > 1920) {
			screenWidth = screenWidth * 2 / 3;
		}
		
		// Integer division drops any leftover pixels, so the columns together may be a few pixels
		// narrower than the available space.
		imageSize.width = (screenWidth - STROKES_WIDTH - GAPS_WIDTH - PADDDINGS_WIDTH ) / COLUMNS;
		imageSize.height = imageSize.width * 9 / 16;
		
		return imageSize;
	}
	
	/**
	 * The width starts as the screen width minus two strokes and two paddings; the sw720dp branch,
	 * checked first, replaces both sizes with two thirds of the screen, without subtracting those
	 * margins.
	 */
	public static ImageSize getDetailCardImageSize(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int screenWidth  = size.x;
		int screenHeight = size.y;
		
		Resources resources = activity.getResources();
		final int STROKES_WIDTH = resources.getDimensionPixelSize(R.dimen.card_border_stroke_size) * 2;
		final int PADDDINGS_WIDTH = resources.getDimensionPixelOffset(R.dimen.card_detail_fragment_padding) * 2;
		
		ImageSize imageSize = new ImageSize();
		imageSize.width = screenWidth - STROKES_WIDTH - PADDDINGS_WIDTH;
		
		if (resources.getBoolean(R.bool.isSW720DP))
		{
			imageSize.height = screenHeight * 2 / 3;
			imageSize.width = screenWidth * 2 / 3;
		} 
		else if (resources.getBoolean(R.bool.isSW600DP)) {
			// sw600dp keeps the reduced width and uses the full screen height; every other screen
			// gets height -1.
			imageSize.height = screenHeight;
		} else {
			imageSize.height = -1;
		}
		
		return imageSize;
	}
	
	/**
	 * Returns null for a null url. The whole url is UTF-8 encoded so its own '?' and '&' stay
	 * inside the url parameter; if encoding fails, urlEncoded stays null and so does the result.
	 */
	public static String getScaledImageUrl(String url, int width, int height,int crop) {
		if(url != null){
		String urlEncoded = null;
		try {
			urlEncoded = URLEncoder.encode(url, "utf-8");
			
		} catch (UnsupportedEncodingException e) {
		}
		String masterUrl = null;
		// A positive height adds scaleHeight and crop; a height of 0 or below sends only
		// scaleWidth, e.g. width 400 and height -1 give just scaleWidth=400.
		if(height>0)
		{
			if ( urlEncoded != null) {
				masterUrl = String.format("http://mobileimage.example/photo?url=%s&scaleWidth=%s&scaleHeight=%s&crop=%s", urlEncoded, width,height,crop);
			}
		}else {
			if ( urlEncoded != null) {
				masterUrl = String.format("http://mobileimage.example/photo?url=%s&scaleWidth=%s", urlEncoded, width);
			}
		}

		return masterUrl;
		}
		else
			return null;

	}
	
	/**
	 * The five service checks accept null and compare case-insensitively, so "Facebook" and
	 * "FACEBOOK" both match.
	 */
	public static boolean isFacebookService(String environment)
	{
		return null!=environment&&environment.equalsIgnoreCase("facebook");
	}
	
	public static boolean isGoogleService(String environment)
	{
		return null!=environment&&environment.equalsIgnoreCase("google");
	}
	
	public static boolean isLinkedinService(String environment)
	{
		return null!=environment&&environment.equalsIgnoreCase("linkedin");
	}
	
	public static boolean isTwitterService(String environment)
	{
		return null!=environment&&environment.equalsIgnoreCase("twitter");
	}
	
	public static boolean isYoutubeService(String environment)
	{
		return null!=environment&&environment.equalsIgnoreCase("youtube");
	}
	
	/**
	 * Services without a case map to 0, so setting or clearing their filter changes nothing and
	 * isServiceFilterOut returns false for them.
	 */
	private static int getFilterBitmaskHelper(Const.Services service) {
		int bitMask = 0;
		switch (service) {
		case SERVICE_FACEBOOK:
			bitMask = Const.FACEBOOK_SERVICE_FILTER_OUT_BITMASK;
			break;
		case SERVICE_TWITTER:
			bitMask = Const.TWITTER_SERVICE_FILTER_OUT_BITMASK;
			break;
		case SERVICE_YOUTUBE:
			bitMask = Const.YOUTUBE_SERVICE_FILTER_OUT_BITMASK;
			break;
		case SERVICE_LINKEDIN:
			bitMask = Const.LINKEDIN_SERVICE_FILTER_OUT_BITMASK;
			break;
		default:
			break;
		}
		return bitMask;
	}
	
	/**
	 * Unmapped services also get 0 here, so isServiceAdded is false for them whatever the stored
	 * state.
	 */
	private static int getAddedBitmaskHelper(Const.Services service) {
		int bitMask = 0;
		switch (service) {
		case SERVICE_FACEBOOK:
			bitMask = Const.FACEBOOK_SERVICE_ADDED_BITMASK;
			break;
		case SERVICE_TWITTER:
			bitMask = Const.TWITTER_SERVICE_ADDED_BITMASK;
			break;
		case SERVICE_YOUTUBE:
			bitMask = Const.YOUTUBE_SERVICE_ADDED_BITMASK;
			break;
		case SERVICE_LINKEDIN:
			bitMask = Const.LINKEDIN_SERVICE_ADDED_BITMASK;
			break;
		default:
			break;
		}
		return bitMask;
	}
	
	/**
	 * Read-modify-write of the shared state int: OR sets this service's filter bit, AND NOT clears
	 * it, and every other service's bits are kept. A missing key counts as 0, with nothing added
	 * or filtered.
	 */
	public static void setServiceFilterOut(Context context, Const.Services service, boolean filterOut) {		
		int bitMask = getFilterBitmaskHelper(service);
		SharedPreferences pref = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
	    int state = pref.getInt("starlike_prefs_services_state", 0);
	    
	    if (filterOut) {
	    	state = state | bitMask;
	    } else {
	    	state = state & ~bitMask;
	    }
	    
	    SharedPreferences.Editor editor = pref.edit();
	    
	    editor.putInt("starlike_prefs_services_state", state);
	    editor.commit();		
	}
	
	public static void setServiceAdded(Context context, Const.Services service, boolean added) {
		int addedBitMask = getAddedBitmaskHelper(service);
		
		SharedPreferences pref = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
		int state = pref.getInt("starlike_prefs_services_state", 0);
		
		if (added) {
			state = state | addedBitMask;
		} else {
			state = state & ~addedBitMask;
		}
		
		// Changing the added flag always clears the filter bit as well, so a service just added or
		// removed starts out unfiltered.
		int filterBitMask = getFilterBitmaskHelper(service);
		state = state & ~filterBitMask; // set as not filtered
		SharedPreferences.Editor editor = pref.edit();
	    
	    editor.putInt("starlike_prefs_services_state", state);
	    editor.commit();	
	}


	/**
	 * Takes the packed state as a value, so callers read it once with getServicesState and test
	 * several services against it.
	 */
	public static boolean isServiceFilterOut(int serviceState, Const.Services service) {
		int filterBitMask = getFilterBitmaskHelper(service);
		return (serviceState & filterBitMask) != 0;
	}

	public static boolean isServiceAdded(int serviceState, Const.Services service) {
		int addedBitMask = getAddedBitmaskHelper(service);
		return (serviceState & addedBitMask) != 0;
	}
	
	/**
	 * Lists, in fixed order FACEBOOK, YOUTUBE, LINKEDIN, TWITTER, each service that is added and
	 * not filtered out; returns an empty string when none qualifies. Example: Facebook and Twitter
	 * added, Twitter filtered out, gives "FACEBOOK".
	 */
	public static String geyIncludeServices(int serviceState)
	{		
		StringBuilder sb = new StringBuilder();
		
		if (isServiceAdded(serviceState, Const.Services.SERVICE_FACEBOOK) && !isServiceFilterOut(serviceState, Const.Services.SERVICE_FACEBOOK)){
			sb.append("FACEBOOK");
		}
		
		if (isServiceAdded(serviceState, Const.Services.SERVICE_YOUTUBE) && !isServiceFilterOut(serviceState, Const.Services.SERVICE_YOUTUBE)) {
			// A comma is added only when something is already in the builder, so the list never
			// starts or ends with a separator.
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(",");
			}
			sb.append("YOUTUBE");
		}
		
		if (isServiceAdded(serviceState, Const.Services.SERVICE_LINKEDIN) && !isServiceFilterOut(serviceState, Const.Services.SERVICE_LINKEDIN)) {
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(",");
			}

			sb.append("LINKEDIN");			
		}
		
		if (isServiceAdded(serviceState, Const.Services.SERVICE_TWITTER) && !isServiceFilterOut(serviceState, Const.Services.SERVICE_TWITTER)) {
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(",");
			}
			sb.append("TWITTER");
		}
		
		return sb.toString();
	}
	
	public static int getServicesState(Context context) {
		SharedPreferences pref = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
	    return pref.getInt("starlike_prefs_services_state", 0);
	}
	
	/**
	 * The complement of geyIncludeServices: one "!=" clause for each service that is not added or
	 * is filtered out, joined with " AND ". When all four are added and unfiltered the result is
	 * empty, so no service is excluded. Example: only Facebook added and unfiltered gives three
	 * clauses, for YOUTUBE, LINKEDIN and TWITTER.
	 */
	public static String getLoadActivitiesSelection(Context context) {
		StringBuilder sb = new StringBuilder();
		int servicesState = Utils.getServicesState(context);

		if (!isServiceAdded(servicesState, Const.Services.SERVICE_FACEBOOK)
				|| isServiceFilterOut(servicesState, Const.Services.SERVICE_FACEBOOK)) {
			sb.append("activity_serviceName!='FACEBOOK'");
		}

		if (!isServiceAdded(servicesState, Const.Services.SERVICE_YOUTUBE)
				|| isServiceFilterOut(servicesState, Const.Services.SERVICE_YOUTUBE)) {
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(" AND ");
			}

			sb.append("activity_serviceName!='YOUTUBE'");
		}

		if (!isServiceAdded(servicesState, Const.Services.SERVICE_LINKEDIN)
				|| isServiceFilterOut(servicesState, Const.Services.SERVICE_LINKEDIN)) {
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(" AND ");
			}

			sb.append("activity_serviceName!='LINKEDIN'");
		}

		if (!isServiceAdded(servicesState, Const.Services.SERVICE_TWITTER)
				|| isServiceFilterOut(servicesState, Const.Services.SERVICE_TWITTER)) {
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(" AND ");
			}
			sb.append("activity_serviceName!='TWITTER'");
		}
		
		return sb.toString();	
	}
	
	/**
	 * Stretches the image to the anchor view's measured size, then copies it into a new ARGB_8888
	 * bitmap of that size, blurs that in place with RenderScript and returns it. The view must
	 * already be measured, and blurFactor is the blur radius handed straight to
	 * ScriptIntrinsicBlur.
	 */
	public static Bitmap blur(Bitmap image, View anchorView,Context context,float blurFactor) {
		int measuredWidth = anchorView.getMeasuredWidth();
		int measuredHeight = anchorView.getMeasuredHeight();
		image = getResizedBitmap(image, measuredWidth, measuredHeight);
		
		Bitmap imageBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageBitmap);
		// Drawing at the negated left and top offsets shifts the image by the view's position
		// inside its parent before the blur.
		canvas.drawBitmap(image, -anchorView.getLeft(), -anchorView.getTop(), null);
		RenderScript rs = RenderScript.create(context);
		// the blur runs in place on a single allocation
		Allocation allocation = Allocation.createFromBitmap(rs, imageBitmap);
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, allocation.getElement());
		blur.setInput(allocation);
		blur.setRadius(blurFactor);
		blur.forEach(allocation);
		// The blurred pixels live in the allocation until copied back; only after that can the
		// RenderScript context be destroyed and the scaled source recycled.
		allocation.copyTo(imageBitmap);
		rs.destroy();
		image.recycle();

		return imageBitmap;
	}

	/**
	 * Scales width and height by separate factors, so the aspect ratio is not kept: 200x100 to
	 * 400x400 uses factors 2.0 and 4.0.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth,int newHeight) {
		int width =  bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth =  (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height,
		                          matrix, false);
		}
	
	/**
	 * Like the token getters, returns null for a null context or a missing key.
	 */
	public static String getUserName(Context context) {
		String userName = null;

		if (null != context) {
			SharedPreferences globalSettings = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);

			if (null != globalSettings)
				userName = globalSettings.getString("starlike_prefs_user_name", null);
		}

		return userName;

	}
	
	/**
	 * Only a null tag falls back to the stored one; an explicit empty string skips the fallback. A
	 * non-empty tag registers two tags, the tag and the tag plus "-newacts", while an empty result
	 * clears all tags with setTags(null).
	 */
	public static void setPushTag(Context context, String pushTag) {
		SimplePush sp = SimplePushFactory.getSimplePush(context);
		SharedPreferences globalSettings = context.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
		if (null == pushTag && null != globalSettings) 
			pushTag = globalSettings.getString("starlike_prefs_push_tag", null);
		if (!TextUtils.isEmpty(pushTag)) {
			ArrayList<String> tags = new ArrayList<>();
			tags.add(pushTag);
			tags.add(pushTag + "-newacts");

			sp.setTags(tags);

		} else {
			sp.setTags(null);
		}
		
	}
	
	public static String convertStreamToString(InputStream is) {
		// With no charset given, InputStreamReader decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// A newline follows every line read, so the text always ends with one even when
				// the input did not.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
