package com.garrobex.mobile.starlike.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for interacting with {@link StarlikeProvider}.
 */
public class StarlikeContract {

    /**
     * Must equal the authority under which StarlikeProvider is registered; every URI below is
     * built from it.
     */
    public static final String CONTENT_AUTHORITY = "com.garrobex.mobile.starlike";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * These path strings are repeated as literals in StarlikeProvider's UriMatcher, so a change
     * here has to be made there too.
     */
    public static final String PATH_ACTIVITIES = "activities";
    public static final String PATH_MUTES = "mutes";
    public static final String PATH_OLDEST_ACTIVITY = "oldest_activity";

    /**
     * Package-private; callers reach these names through Activity. Each value is also a column in
     * StarlikeDatabase, so renaming one changes the schema and needs a version bump.
     */
    interface ActivityColumns {
        /**
         * Unique string identifying this activity
         */
        String ACTIVITY_ID = "activity_id";

        /**
         * Activity title.
         */
        String TITLE = "activity_title";

        /**
         * Longer description of this activity.
         */
        String DESCRIPTION = "activity_description";

        /**
         * Longer description of this activity, in HTML representation.
         */
        String DESCRIPTION_HTML = "activity_descriptionHtml";

        /**
         * Activity's ID from the service that it originates from
         */
        String ID_FROM_SERVICE = "activity_idFromService";

        /**
         * URL which links to further information to the activity source.
         */
        String URL = "activity_url";

        /**
         * Timestamp of this activity.
         */
        String TIMESTAMP = "activity_timestamp";

        /**
         * {@link Integer} field containing the number of times this activity has been liked.
         */
        String LIKER_COUNT = "activity_liker_count";

        /**
         * {@link Integer} field specifying whether the user is allowed to like this activity
         */
        String CAN_LIKE = "activity_canLike";

        /**
         * {@link Integer} boolean field specifying whether this activity is liked by the user.
         */
        String LIKED = "activity_liked";

        /**
         * {@link String} field specifying the url that should be opened when sharing the activity
         */
        String SHARE_URL = "activity_shareUrl";

        /**
         * {@link Integer} field containing the time when the activity was created
         */
        String CREATED = "activity_created";

        /**
         * {@link String} field containing the name of the service
         */
        String SERVICE_NAME = "activity_serviceName";

        /**
         * The display name of the first person who liked this post.
         */
        String FIRST_LIKER_DISPLAY_NAME = "activity_first_liker_display_name";

        /**
         * The screen name of the first person who liked this post.
         */
        String FIRST_LIKER_SCREEN_NAME = "activity_first_liker_screen_name";

        /**
         * The ID of the first person who liked this post.
         */
        String FIRST_LIKER_ID = "activity_first_liker_id";

        /**
         * The service name of the first person who liked this post.
         */
        String FIRST_LIKER_SERVICE_NAME = "activity_first_liker_service_name";

        /**
         * The icon URL of the first person who liked this post.
         */
        String FIRST_LIKER_ICON_URL = "activity_first_liker_icon_url";

        /**
         * The name of the person who posted this activity.
         */
        String POSTER_NAME = "activity_poster_name";

        /**
         * The icon URL of the person who posted this activity.
         */
        String POSTER_ICON_URL = "activity_poster_icon_url";

        /**
         * URL for the primary (non-thumbnail) media item.
         */
        String MEDIA_URL = "activity_media_url";

        /**
         * The type of the primary media item.
         */
        String MEDIA_TYPE = "activity_media_type";

        /**
         * The URL for the thumbnail for the primary media item.
         */
        String MEDIA_THUMBNAIL_URL = "activity_media_thumbnail_url";

        /**
         * {@link Integer} boolean that indicates if this activity is trending or not.
         */
        String IS_TRENDING = "activity_is_trending";

        /**
         * {@link Integer} time value that indicates when this activity was bookmarked.
         */
        String BOOKMARKED_TIME = "activity_bookmarked_time";
    }

    /**
     * Adding a column means adding it to ActivityColumns, to the CREATE TABLE in StarlikeDatabase
     * and to FULL_PROJECTION.
     */
    public static class Activity implements ActivityColumns, BaseColumns {
        /**
         * The content:// style URL for required given Uri within the StarlikeDatabase.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITIES)
                .build();

        /**
         * The content:// style URL for getting the last (oldest) activity
         */
        public static final Uri OLDEST_ITEM_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_OLDEST_ACTIVITY).build();

        /**
         * The mime type of a directory of activities.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.starlike.activities";

        /**
         * The mime type of a single activity.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.starlike.activity";

        /**
         * Returns a {@link Uri} for a single activity with the given ID
         */
        public static final Uri getUriFromId(String activityId) {
            // appendPath encodes the segment, so an ID containing a slash still forms one segment.
            // The provider's insert passes the row _id here, not ACTIVITY_ID.
            return CONTENT_URI.buildUpon().appendPath(activityId).build();
        }

        /**
         * Holds all the columns of an activity for easy reference
         */
        public static final String[] FULL_PROJECTION = {_ID, ACTIVITY_ID, ID_FROM_SERVICE, TITLE,
                DESCRIPTION, DESCRIPTION_HTML, URL, TIMESTAMP, CREATED, CAN_LIKE, LIKED, SHARE_URL,
                SERVICE_NAME, FIRST_LIKER_ICON_URL, FIRST_LIKER_DISPLAY_NAME,
                FIRST_LIKER_SCREEN_NAME, FIRST_LIKER_ID, FIRST_LIKER_SERVICE_NAME, LIKER_COUNT,
                POSTER_ICON_URL, POSTER_NAME, MEDIA_THUMBNAIL_URL, MEDIA_URL, MEDIA_TYPE,
                IS_TRENDING, BOOKMARKED_TIME};
    }

    /**
     * ID ("id") is a separate column from BaseColumns._ID ("_id"). Rows are unique per ID and
     * SERVICE_TYPE pair.
     */
    interface MuteColumns {
        String SERVICE_TYPE = "service_type";
        String SCREEN_NAME = "screen_name";
        String ID = "id";
        String DISPLAY_NAME = "display_name";
    }

    public static class Mute implements MuteColumns, BaseColumns {
        /**
         * The content:// style URL for required given Uri within the StarlikeDatabase.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MUTES)
                .build();

        /**
         * The mime type of a directory of mutes.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.starlike.mutes";

        /**
         * The mime type of a single mute.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.starlike.mute";

        /**
         * Returns a {@link Uri} for a single mutes with the given ID
         */
        public static final Uri getUriFromId(String muteId) {
            // Item URIs resolve only in getType; query, update and delete in StarlikeProvider
            // accept the collection URI alone and throw on this one.
            return CONTENT_URI.buildUpon().appendPath(muteId).build();
        }

        /**
         * Holds all the columns of an muted person for easy reference
         */
        public static final String[] FULL_PROJECTION = {_ID, DISPLAY_NAME, ID, SCREEN_NAME, SERVICE_TYPE};
    }
}
