/*
 * Central constants shared across the app: preference keys, per-service bitmasks, metric event and
 * page-view names, broadcast actions, intent extra keys, OAuth scopes and URL format templates.
 * They are matched by exact string or bit value, so changing a value breaks agreement with
 * anything already saved or sent under the old one.
 */
package com.garrobex.mobile.starlike;

import java.util.Arrays;
import java.util.List;

public class Const {	
	/**
	 * Keys are looked up by exact string, so renaming a value makes data saved under the old key
	 * unreachable.
	 */
	public static final String STARLIKE_PREFS_NAME = "starlike_prefs";
	public static final String STARLIKE_PREF_DO_NOT_SHOW_INTRO = "starlike_prefs_has_launched_before";
	public static final String STARLIKE_PREF_HAS_REGISTERED_USERNAME = "starlike_prefs_has_registered_username";
	public static final String STARLIKE_PREF_USER_NAME = "starlike_prefs_user_name";
	public static final String STARLIKE_PREFS_ACCESS_TOKEN_KEY = "starlike_prefs_access_token_key";
	public static final String STARLIKE_PREF_FACEBOOK_TOKEN = "starlike_prefs_facebook_token";
	public static final String STARLIKE_PREF_PUSH_TAG = "starlike_prefs_push_tag";
	public static final String STARLIKE_PREF_GOOGLE_ONE_TIME_AUTH_CODE = "starlike_prefs_google_one_time_auth_code";
	public static final String STARLIKE_PREF_HAS_SHOWN_PROFILE_BUTTON_ONCE = "starlike_prefs_has_shown_profile_button_once";
	public static final String STARLIKE_PREF_SERVICES_STATE = "starlike_prefs_services_state";

	public static final String GOOGLE_WEB_APP_CLIENT_ID = "YOUR_GOOGLE_WEB_APP_CLIENT_ID";
    /**
     * OAuth scope URLs asking for read-only YouTube access and Google+ sign-in.
     */
    public static final String YOUTUBE_SCOPE = "https://www.googleapis.com/auth/youtube.readonly";
    public static final String GOOGLE_PLUS_SCOPE = "https://www.googleapis.com/auth/plus.login";

	/**
	 * Each service owns two adjacent bits, one for added and one for filtered out. All are
	 * distinct powers of two, so any mix fits in one int: Facebook added plus YouTube filtered out
	 * is 1 | 8 = 9, and (9 & YOUTUBE_SERVICE_FILTER_OUT_BITMASK) != 0 tests one flag.
	 */
	public static final int FACEBOOK_SERVICE_ADDED_BITMASK = 1;  
	public static final int FACEBOOK_SERVICE_FILTER_OUT_BITMASK = 2;
	
	public static final int YOUTUBE_SERVICE_ADDED_BITMASK = 4;
	public static final int YOUTUBE_SERVICE_FILTER_OUT_BITMASK = 8;
	
	public static final int LINKEDIN_SERVICE_ADDED_BITMASK = 16;
	public static final int LINKEDIN_SERVICE_FILTER_OUT_BITMASK = 32;
	
	public static final int TWITTER_SERVICE_ADDED_BITMASK = 64;
	public static final int TWITTER_SERVICE_FILTER_OUT_BITMASK = 128;
	
	/**
	 * Per-service metric events, with one authenticated name and one removed name for each of the
	 * four services in Services.
	 */
	public static final String EVENT_FACEBOOK_AUTHENTICATED = "EVENT: Facebook Authenticated";
	public static final String EVENT_TWITTER_AUTHENTICATED = "EVENT: Twitter Authenticated";
	public static final String EVENT_YOUTUBE_AUTHENTICATED = "EVENT: Youtube Authenticated";
	public static final String EVENT_LINKEDIN_AUTHENTICATED = "EVENT: LinkedIn Authenticated";
	
	public static final String EVENT_FACEBOOK_REMOVED= "EVENT: Facebook Removed";
	public static final String EVENT_TWITTER_REMOVED= "EVENT: Twitter Removed";
	public static final String EVENT_YOUTUBE_REMOVED= "EVENT: Youtube Removed";
	public static final String EVENT_LINKEDIN_REMOVED= "EVENT: LinkedIn Removed";
	
	public static final String EVENT_NUMBER_OF_SERVICES_CONNECTED = "EVENT: Number of Services Connected";
	
	/**
	 * Passed as the channel when StarlikeApplication builds its Adobe metrics agent.
	 */
	public static final String OMNITURE_CHANNEL_ID = "us.starlike_app";

	/**
	 * String.format template that takes the source image URL and then the target width.
	 */
	public static final String IMAGE_SCALEING_SERVICE_WITH_WIDTH_BASE_URL = "http://images.example/photo?url=%s&scaleWidth=%s";
	/**
	 * Takes four arguments in order: source URL, width, height and the crop value.
	 */
	public static final String IMAGE_SCALEING_SERVICE_WITH_WIDTH_HEIGHT_BASE_URL = "http://images.example/photo?url=%s&scaleWidth=%s&scaleHeight=%s&crop=%s";

	/**
	 * Arrays.asList returns a fixed-size list, so calling add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("user_friends", "user_likes", "friends_likes", "read_stream", "publish_stream");
	
	// Here are some metric strings we'll use...
	public static final String PAGEVIEW_ADD_REMOVE_SERVICES_VIEW = "PAGEVIEW: Add/Remove Services View";
	public static final String PAGEVIEW_EDIT_PROFILE_VIEW = "PAGEVIEW: Edit Profile View";
	public static final String PAGEVIEW_MUTE_USERS_VIEW = "PAGEVIEW: Mute Users View";
	public static final String PAGEVIEW_MY_STARLIKES_VIEW = "PAGEVIEW: My Starlikes View";
	public static final String PAGEVIEW_TUTORIAL_VIEW = "PAGEVIEW: Tutorial View";
	public static final String PAGEVIEW_ABOUT_STARLIKE_VIEW = "PAGEVIEW: About Starlike View";
	public static final String PAGEVIEW_ABOUT_ALPHA_VIEW = "PAGEVIEW: About Alpha View";
	public static final String PAGEVIEW_SETTINGS_VIEW = "PAGEVIEW: Settings View";

	/**
	 * These are the same four services that have bitmask pairs and authenticated and removed
	 * events above.
	 */
	public enum Services {
		SERVICE_FACEBOOK,
		SERVICE_LINKEDIN,
		SERVICE_TWITTER, 
		SERVICE_YOUTUBE
	};
	
	/**
	 * Intent actions for broadcasts between app components; receivers register filters on these
	 * exact strings.
	 */
	public static final String STARLIKE_SERVICES_UPDATED_INTENT_FILTER_ACTION = "starlike_services_updated";
	public static final String STARLIKE_GET_ACTIVITIES_DONE_INTENT_FILTER_ACTION = "starlike_get_activities_done";
	public static final String STARLIKE_UPDATE_PROFILE_DONE_INTENT_FILTER_ACTION = "starlike_update_profile_done";
	public static final String STARLIKE_INVALID_ACCESS_TOKEN_INTENT_FILTER_ACTION = "starlike_invalid_access_token";
	
	public static final String STARLIKE_GET_MUTES_DONE_INTENT_FILTER_ACTION ="starlike_get_mutes_done";
	public static final String STARLIKE_GET_BOOKMARKS_DONE_INTENT_FILTER_ACTION = "starlike_get_bookmarks_done";
	/**
	 * StarlikeSimplePushService broadcasts this through LocalBroadcastManager when a push reports
	 * newly ingested activities.
	 */
	public static final String STARLIKE_NEW_ACTIVITIES_INGESTED_PUSH_NOTIFICATION_INTENT_FILTER_ACTION = "starlike_new_activities_ingested_push_notification";
	
	public static final String STARLIKE_INVALID_ONE_TIME_AUTHORIZATION_CODE_INTENT_FILTER_ACTION = "starlike_invalid_one_time_authorization_code";
	public static final String STARLIKE_INVALID_TWITTER_TOKEN_INTENT_FILTER_ACTION = "starlike_invalid_twitter_token";
	public static final String STARLIKE_INVALID_FACEBOOK_TOKEN_INTENT_FILTER_ACTION = "starlike_invalid_facebook_token";
	public static final String STARLIKE_START_WEB_AUTH_FLOW_INTENT_FILTER_ACTION = "starlike_start_web_auth_flow";
	
	/**
	 * Metric event and page-view names for the card grid, card river and card detail screens.
	 */
	public static final String EVENT_SET_OF_CARDS_VIEWED_IN_GRID = "EVENT: Set of Cards viewed in Grid";
	
	public static final String PAGEVIEW_CARD_RIVER_VIEW = "PAGEVIEW: Card River View";
	public static final String PAGEVIEW_CARD_DETAIL_VIEW = "PAGEVIEW: Card Detail View";
	public static final String EVENT_CARD_LIKED = "EVENT: Card Liked";
	public static final String EVENT_CARD_UNLIKED = "EVENT: Card Unliked";
	public static final String EVENT_CARD_SHARED = "EVENT: Card Shared";
	public static final String EVENT_CARD_STARLIKED = "EVENT: Card Starliked";
	public static final String EVENT_CARD_UNSTARLIKED = "EVENT: Card UnStarliked";
	
	/**
	 * Intent extra keys. Sender and receiver must use the same constant, since extras are matched
	 * by key string.
	 */
	public static final String EXTRA_PREVIOUS_CURRENT_ACTIVITY_ID = "starlike_extra_previous_current_activity_id";
	
	/**
	 * Per-service extras come in matching pairs, an added flag and a user name, for each of
	 * Facebook, Twitter, LinkedIn and Google.
	 */
	public static final String EXTRA_FACEBOOK_ADDED_KEY = "starlike_extra_facebook_added_key";
	public static final String EXTRA_TWITTER_ADDED_KEY = "starlike_extra_twitter_added_key";
	public static final String EXTRA_LINKEDIN_ADDED_KEY = "starlike_extra_linkedin_added_key";
	public static final String EXTRA_GOOGLE_ADDED_KEY = "starlike_extra_google_added_key";
	
	public static final String EXTRA_FACEBOOK_USER_NAME_KEY = "starlike_extra_facebook_user_name_key";
	public static final String EXTRA_TWITTER_USER_NAME_KEY = "starlike_extra_twitter_user_name_key";
	public static final String EXTRA_LINKEDIN_USER_NAME_KEY = "starlike_extra_linkedin_user_name_key";
	public static final String EXTRA_GOOGLE_USER_NAME_KEY = "starlike_extra_google_user_name_key";
	
	public static final String EXTRA_WEB_AUTH_URL = "starlike_extra_web_auth_url";
	
	public static final String EXTRA_UPDATE_PROFILE_SUCCEEDED =  "starlike_extra_update_profile_succeeded";
	public static final String EXTRA_UPDATE_PROFILE_NAME_STATUS_CODE = "starlike_extra_update_profile_name_status_code";
	
	public static final String EXTRA_UPDATE_PROFILE_LAUNCH_FROM = "starlike_extra_update_profile_launch_from";
	
	public static final String EXTRA_SERVICE_SCREEN_LAUNCH_FROM = "starlike_extra_service_screen_launch_from";
	
	public static final String EXTRA_LOAD_MORE_HIT_BOTTOM = "starlike_extra_load_more_hit_bottom";
	
	public static final String EXTRA_SERVICE_NAME = "starlike_extra_service_name";
	
	public static final String EXTRA_IMAGE_ZOOM_URL = "starlike_extra_image_zoom_url";
	
	/**
	 * String.format template for a Graph API v1.0 request that takes the object id and then the
	 * access token.
	 */
	public static final String FACEBOOK_GRAPH_API_ACTIVITY_ID_TOKEN_URL = "https://graph.facebook.com/v1.0/%s?access_token=%s";
}
