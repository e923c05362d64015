/*
 * Shows one card on a detail page: onCreateView inflates the big card layout, reads each field
 * from the fragment arguments, fills the text views, picks the like glyph and service badge by
 * service name, and starts Volley loads for the liker icon, poster icon and media thumbnail.
 * onSaveInstanceState writes the same fields back under the same keys. The options menu is chosen
 * from the service name and the can-like flag. Like and bookmark actions flip mLiked and
 * mBookmarked only when the Utils call returns true, then invalidate the menu so
 * onPrepareOptionsMenu redraws the icons. The host is cast to CardsDetailActivity for thumbnail
 * and mute-user callbacks, and getBackgroudBitmap lets it read the loaded thumbnail.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.ImageLoaderHelper;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.StarlikeNetworkImageView;
import com.garrobex.mobile.starlike.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

public class CardsDetailPageFragment extends Fragment {
	
	/**
	 * Bundle keys used both for the fragment arguments read in onCreateView and for the state
	 * written in onSaveInstanceState, so whoever creates the fragment must fill its arguments with
	 * these same keys.
	 */
	public static String EXTRA_ACTIVITY_ID = "activity_id";
	public static String EXTRA_TITLE = "title";
	public static String EXTRA_TIMESTAMP = "timestamp";
	public static String EXTRA_SERVICE_NAME = "service_name";
	public static String EXTRA_URL = "url";
	public static String EXTRA_SHARE_URL = "share_url";
	public static String EXTRA_LIKE_COUNT = "like_count";
	public static String EXTRA_POSTER_NAME = "poster_name";
	public static String EXTRA_FIRST_LIKER_ICON_URL = "first_liker_icon_url";
	public static String EXTRA_FIRST_LIKER_DISPLAY_NAME = "first_liker_display_name";
	public static String EXTRA_FIRST_LIKER_SCREEN_NAME = "first_liker_screen_name";
	public static String EXTRA_FIRST_LIKER_ID = "first_liker_id";
	public static String EXTRA_FIRST_LIKER_SERVICE_NAME = "first_liker_service_name";
	public static String EXTRA_MEDIA_THUMBNAIL_URL = "media_thumbnail_url";
	public static String EXTRA_LIKED = "liked";
	public static String EXTRA_CAN_LIKE = "can_like";
	public static String EXTRA_BOOKMARKED_TIME = "bookmarked_time";
	public static String EXTRA_IS_TRENDING = "is_trending";
	public static String EXTRA_DESCRIPTION = "description";
	public static String EXTRA_MEDIA_TYPE = "media_type";
	public static String EXTRA_FRAGMENT_POSITION = "fragment_position";
	public static String EXTRA_POSTER_ICON_URL = "poster_icon_url";

	private String mActivityId;
	private String mTitleViewText;
	private TextView mTitleView;
	private String mDescriptionText;
	private TextView mDescriptionView;
	private long mTimestamp;
	private TextView mTimestampView;
	private String mServiceName;
	private ImageView mLikeIconView;
	private ImageView mLikeServiceView;
	private String mUrl;
	private String mShareUrl;
	private String mFirstLikerDisplayNameText;
	private TextView mFirstLikerDisplayNameView;
	private String mFirstLikerScreenNameText;
	private int mLikerCount;
	private TextView mLikerCountView;
	private String mPosterNameText;
	private TextView mPosterNameView;
	private StarlikeNetworkImageView mFirstLikerIconView;
	private String mFirstLikerIconUrlStr;
	private String mMediaThumbnailUrlStr;
	private StarlikeNetworkImageView mMediaThumbnailView;
	private String mPosterIconUrlStr;
	private StarlikeNetworkImageView mPosterIconView;
	/**
	 * These boxed flags are unboxed in the menu callbacks and in onSaveInstanceState, so they must
	 * already be set from the arguments before those run.
	 */
	private Boolean mLiked;
	private Boolean mCanLike;
	/**
	 * Derived rather than read: it is true whenever mBookmarkedTime is non-zero.
	 */
	private Boolean mBookmarked;
	private Boolean mIsTrending;
	private ImageView mIsTrendingIconView;
	private String mMediaType;
	private String mFirstLikerId;
	private String mFirstLikerServiceName;
	/**
	 * Page index passed back to CardsDetailActivity with each new thumbnail bitmap, so the
	 * activity can tell which page changed.
	 */
	private int mFragmentPosition;
	
	private View mTopContentSpacer;
	private View mBottomContentSpacer;
	private long mBookmarkedTime;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Without this call the menu callbacks below are never invoked for this fragment.
    	setHasOptionsMenu(true);
    }
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(EXTRA_ACTIVITY_ID, mActivityId);
		outState.putString(EXTRA_TITLE, mTitleViewText);
		outState.putString(EXTRA_DESCRIPTION, mDescriptionText);
		outState.putLong(EXTRA_TIMESTAMP, mTimestamp);
		outState.putString(EXTRA_SERVICE_NAME, mServiceName);
		outState.putString(EXTRA_URL, mUrl);
		outState.putString(EXTRA_SHARE_URL, mShareUrl);
		outState.putString(EXTRA_FIRST_LIKER_DISPLAY_NAME, mFirstLikerDisplayNameText);
		outState.putString(EXTRA_FIRST_LIKER_SCREEN_NAME, mFirstLikerScreenNameText);
		outState.putInt(EXTRA_LIKE_COUNT, mLikerCount);
		outState.putString(EXTRA_POSTER_NAME, mPosterNameText);
		outState.putString(EXTRA_FIRST_LIKER_ICON_URL, mFirstLikerIconUrlStr);
		outState.putString(EXTRA_MEDIA_THUMBNAIL_URL, mMediaThumbnailUrlStr);
		outState.putBoolean(EXTRA_LIKED, mLiked);
		outState.putBoolean(EXTRA_CAN_LIKE, mCanLike);
		outState.putLong(EXTRA_BOOKMARKED_TIME, mBookmarkedTime);
		outState.putBoolean(EXTRA_IS_TRENDING, mIsTrending);
		outState.putString(EXTRA_MEDIA_TYPE, mMediaType);
		outState.putString(EXTRA_FIRST_LIKER_ID, mFirstLikerId);
		outState.putString(EXTRA_FIRST_LIKER_SERVICE_NAME, mFirstLikerServiceName);
		outState.putInt(EXTRA_FRAGMENT_POSITION, mFragmentPosition);
		outState.putString(EXTRA_POSTER_ICON_URL, mPosterIconUrlStr);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.card_big, container, false);
		
    	mFirstLikerIconView = (StarlikeNetworkImageView) rootView.findViewById(R.id.card_header_liker_icon1);
    	// The liker icon is clipped to a circle and the poster icon to rounded corners; both show
    	// placeholder drawables while loading and on error.
    	mFirstLikerIconView.circleClip(true);
    	mFirstLikerIconView.setDefaultImageResId(R.drawable.noimage_thumb_circle);
    	mFirstLikerIconView.setErrorImageResId(R.drawable.noimage_thumb_circle);
    	mFirstLikerDisplayNameView = (TextView) rootView.findViewById(R.id.card_header_liker_display_name);
    	mLikerCountView = (TextView) rootView.findViewById(R.id.card_header_liker_count);
    	mLikeIconView = (ImageView) rootView.findViewById(R.id.card_header_like_icon);
    	mLikeServiceView = (ImageView) rootView.findViewById(R.id.card_header_like_service);
    	mMediaThumbnailView = (StarlikeNetworkImageView) rootView.findViewById(R.id.card_media_thumbnail);
    	mMediaThumbnailView.setDefaultImageResId(R.drawable.noimage_thumb);
    	mMediaThumbnailView.setErrorImageResId(R.drawable.noimage_thumb);
    	mTitleView = (TextView) rootView.findViewById(R.id.card_content_title);
    	mPosterNameView = (TextView) rootView.findViewById(R.id.card_poster_name);
    	mTimestampView = (TextView) rootView.findViewById(R.id.card_timestamp);
    	mIsTrendingIconView = (ImageView) rootView.findViewById(R.id.is_trending_icon);
    	mDescriptionView = (TextView) rootView.findViewById(R.id.card_content_description);
    	mTopContentSpacer = rootView.findViewById(R.id.top_content_spacer);
    	mBottomContentSpacer = rootView.findViewById(R.id.bottom_content_spacer);
    
    	mPosterIconView = (StarlikeNetworkImageView) rootView.findViewById(R.id.card_footer_poster_icon);
    	mPosterIconView.roundedCornerClip(true);
    	mPosterIconView.setDefaultImageResId(R.drawable.noimage_thumb);
    	mPosterIconView.setErrorImageResId(R.drawable.noimage_thumb);

		Bundle args = getArguments();
		// Fields are filled only when arguments exist; with none, the views keep their layout
		// defaults and the fields stay unset.
		if (args != null) {
        	mFragmentPosition = args.getInt(EXTRA_FRAGMENT_POSITION);
    		mActivityId = getArguments().getString(EXTRA_ACTIVITY_ID);

    		mTitleViewText = getArguments().getString(EXTRA_TITLE);
    		mTitleView.setText(mTitleViewText);

    		mDescriptionText = getArguments().getString(EXTRA_DESCRIPTION);
    		mDescriptionView.setText(mDescriptionText);

    		mTimestamp = getArguments().getLong(EXTRA_TIMESTAMP);
    		// Formats the millisecond timestamp as a three-letter month and a two-digit day, e.g.
    		// a time on the fifth of March gives "Mar 05" in an English locale.
    		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    		cal.setTimeInMillis(mTimestamp);
    		String formattedTimestampStr = DateFormat.format("MMM dd", cal).toString();
    		mTimestampView.setText(formattedTimestampStr);

    		mServiceName = getArguments().getString(EXTRA_SERVICE_NAME);

    		// The checks run in order and the first match wins; an unrecognised service leaves
    		// both image views as the layout set them.
    		if (Utils.isFacebookService(mServiceName)) {
    			mLikeIconView.setImageResource(R.drawable.like);
        		mLikeServiceView.setImageResource(R.drawable.facebook);
    		} else if (Utils.isGoogleService(mServiceName)) {
    			mLikeIconView.setImageResource(R.drawable.like_youtube);
        		mLikeServiceView.setImageResource(R.drawable.youtube);
    		} else if (Utils.isLinkedinService(mServiceName)) {
    			mLikeIconView.setImageResource(R.drawable.like_linkedin);
        		mLikeServiceView.setImageResource(R.drawable.linkedin);
    		} else if (Utils.isTwitterService(mServiceName)) {
    			mLikeIconView.setImageResource(R.drawable.star);
        		mLikeServiceView.setImageResource(R.drawable.twitter);
    		} else if (Utils.isYoutubeService(mServiceName)) {
    			mLikeIconView.setImageResource(R.drawable.like_youtube);
        		mLikeServiceView.setImageResource(R.drawable.youtube);
    		}

    		mUrl = getArguments().getString(EXTRA_URL);
    		mShareUrl = getArguments().getString(EXTRA_SHARE_URL);
    		mFirstLikerScreenNameText = getArguments().getString(EXTRA_FIRST_LIKER_SCREEN_NAME);
    		mFirstLikerDisplayNameText = getArguments().getString(EXTRA_FIRST_LIKER_DISPLAY_NAME);
    		mFirstLikerDisplayNameView.setText(mFirstLikerDisplayNameText);
    		mFirstLikerId = getArguments().getString(EXTRA_FIRST_LIKER_ID);
    		mFirstLikerServiceName = getArguments().getString(EXTRA_FIRST_LIKER_SERVICE_NAME);
    		mLikerCount = getArguments().getInt(EXTRA_LIKE_COUNT);
    		// Counts the likers besides the first: 3 gives "and 2 others", 2 gives "and 1 other",
    		// and 1 or 0 hides the view.
    		if (mLikerCount > 1) {
    			int othersNum = (mLikerCount - 1);
    			mLikerCountView.setText("and " + othersNum + " other" + (othersNum>1 ? "s" : ""));
    			mLikerCountView.setVisibility(View.VISIBLE);
    		}
    		else {
    			mLikerCountView.setVisibility(View.GONE);
    		}
    		mPosterNameText = getArguments().getString(EXTRA_POSTER_NAME);
    		mPosterNameView.setText((mPosterNameText!=null) ? mPosterNameText : "");
    		
    		mMediaType = getArguments().getString(EXTRA_MEDIA_TYPE);
    		
    		// Only a media type equal to "video", ignoring case, marks the thumbnail as a video;
    		// null counts as not a video.
    		if (mMediaType != null && mMediaType.equalsIgnoreCase("video")) {
        		mMediaThumbnailView.setIsVideoThumbnail(true);
    		} else {
        		mMediaThumbnailView.setIsVideoThumbnail(false);
    		}    	
    		mFirstLikerIconUrlStr = getArguments().getString(EXTRA_FIRST_LIKER_ICON_URL);
    		mMediaThumbnailUrlStr = getArguments().getString(EXTRA_MEDIA_THUMBNAIL_URL);
    		mPosterIconUrlStr = getArguments().getString(EXTRA_POSTER_ICON_URL);

    		// The thumbnail is requested at the detail-card size from Utils, the two user icons as
    		// squares of the big_card_user_icon_width dimension, all through the one shared
    		// ImageLoader.
    		Utils.ImageSize imageSize = Utils.getDetailCardImageSize(getActivity());
    		int userIconWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.big_card_user_icon_width);
    		ImageLoader imageLoader = ImageLoaderHelper.getInstance(getActivity()).getImageLoader();

    		mFirstLikerIconView.setImageUrl(Utils.getScaledImageUrl(mFirstLikerIconUrlStr, userIconWidth, userIconWidth, 1), imageLoader);
    		mPosterIconView.setImageUrl(Utils.getScaledImageUrl(mPosterIconUrlStr, userIconWidth, userIconWidth, 1), imageLoader);
    		// The callback is set before the next line starts the thumbnail load.
    		mMediaThumbnailView.setBitmapChangeCallback(new StarlikeNetworkImageView.BitmapChangeCallback() {
				@Override
				public void onBitmapChange(Bitmap bitmap) {
					// Skips when the fragment is detached or no bitmap came; otherwise the host
					// must be a CardsDetailActivity or the cast throws.
					if(getActivity() == null || bitmap == null)
						return;

					((CardsDetailActivity)getActivity()).onMediaThumbnailChanged(bitmap, mFragmentPosition);
				}		    
		    });
    		
    		mMediaThumbnailView.setImageUrl(Utils.getScaledImageUrl(mMediaThumbnailUrlStr, imageSize.width, imageSize.height, 0), imageLoader);

    		// Adjust the top/bottom spacers (align with the media thumbnail)
    		if (TextUtils.isEmpty(mMediaThumbnailUrlStr)) {
    			mTopContentSpacer.setVisibility(View.VISIBLE);
    			mBottomContentSpacer.setVisibility(View.VISIBLE);
    		}

    		mLiked = getArguments().getBoolean(EXTRA_LIKED);
    		mCanLike = getArguments().getBoolean(EXTRA_CAN_LIKE);
    		mBookmarkedTime = getArguments().getLong(EXTRA_BOOKMARKED_TIME);
    		// A bookmark time of 0 means not bookmarked; any other value means bookmarked.
    		mBookmarked = mBookmarkedTime != 0;
    		mIsTrending = getArguments().getBoolean(EXTRA_IS_TRENDING);
    		
    		if (mIsTrending)
    			mIsTrendingIconView.setVisibility(View.VISIBLE);
    		else
    			mIsTrendingIconView.setVisibility(View.GONE);
    						
		}
		
		// Opens the item in a browser, using mUrl when present and mShareUrl otherwise; when both
		// are null or empty the tap does nothing.
		View.OnClickListener clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  String url = mUrl;
        	  
        	  if (TextUtils.isEmpty(url)) 
        		  url = mShareUrl;
        	  
        	  if (!TextUtils.isEmpty(url)) {
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		  startActivity(browserIntent);
        	  }
          }
		};
		
		// The same listener goes on both the content container and the root, so a tap on either
		// opens the link.
		rootView.findViewById(R.id.card_content_container).setOnClickListener(clickListener);
		rootView.setOnClickListener(clickListener);

    	// Tapping the first liker asks the host to show its mute dialog with that liker's id,
    	// service and names; the host must be a CardsDetailActivity.
    	mFirstLikerIconView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			((CardsDetailActivity)getActivity()).showMuteUserDialog(mFirstLikerId, mFirstLikerServiceName, 
    					mFirstLikerDisplayNameText, mFirstLikerScreenNameText);
    		}		    
    	});

		return rootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {        

		// The isFacebookService and isTwitterService branches get their own like menu only when
		// mCanLike is true and the no-like menu otherwise; the YouTube and LinkedIn branches
		// always get the no-like menu, and the Google branch or an unknown service inflates
		// nothing.
		if (Utils.isFacebookService(mServiceName)) {
			if (!mCanLike)
				inflater.inflate(R.menu.no_like_card_detail, menu);
			else
				inflater.inflate(R.menu.facebook_card_detail, menu);
        } else if (Utils.isYoutubeService(mServiceName)) {
			inflater.inflate(R.menu.no_like_card_detail, menu);
        } else if (Utils.isLinkedinService(mServiceName)) {
			inflater.inflate(R.menu.no_like_card_detail, menu);
        } else if (Utils.isTwitterService(mServiceName)) {
			if (!mCanLike)
				inflater.inflate(R.menu.no_like_card_detail, menu);
			else
				inflater.inflate(R.menu.twitter_card_detail, menu);
        } else if (Utils.isGoogleService(mServiceName)) {
        }
    }
	
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
      // Runs again after each supportInvalidateOptionsMenu; findItem returns null when the
      // inflated menu lacks that id, so each icon update is guarded, and the like icon changes
      // only in the two branches that can show a like menu.
      MenuItem item = menu.findItem(R.id.action_like);
      if (item != null) {
    	  if (Utils.isFacebookService(mServiceName)) {
    		  if (mLiked)
    			  item.setIcon(R.drawable.ic_action_liked);
    		  else
    			  item.setIcon(R.drawable.ic_action_not_liked);
    	  } else if (Utils.isTwitterService(mServiceName)) {
    		  if (mLiked)
    			  item.setIcon(R.drawable.ic_action_starred);
    		  else
    			  item.setIcon(R.drawable.ic_action_not_starred);
    	  }
      }

      // The bookmark icon follows mBookmarked for any service whose menu has this item.
      item = menu.findItem(R.id.action_bookmark);
      if (item != null) {
    	  if (mBookmarked)
    		  item.setIcon(R.drawable.ic_action_bookmarked);
    	  else
    		  item.setIcon(R.drawable.ic_action_not_bookmarked);

      }
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {        
        case R.id.action_like:
        	// The token is read fresh on each tap and passed to the Utils call along with the
        	// card's activity id.
        	String starlikeAccessToken = Utils.getStarlikeAccessToken(getActivity());

        	// mLiked flips only when the Utils call returns true; on failure it keeps its value,
        	// but the menu is still refreshed below.
        	if (!mLiked) {
				// Create like activity
        		if (Utils.callLikeActivity(getActivity(), starlikeAccessToken, mActivityId)) {
        			mLiked = true;
        			MetricsHelper.trackEvent("EVENT: Card Liked", mServiceName);
        		}
            } else {
				// Remove like activity
            	if (Utils.callUnlikeActivity(getActivity(), starlikeAccessToken, mActivityId)) {
            		mLiked = false;
            		MetricsHelper.trackEvent("EVENT: Card Unliked", mServiceName);
            	}
            }

        	// Triggers onPrepareOptionsMenu so the icon matches the current state.
        	getActivity().supportInvalidateOptionsMenu();

        	break;
        	
        case R.id.action_bookmark:
        	starlikeAccessToken = Utils.getStarlikeAccessToken(getActivity());

        	// Same pattern as liking: mBookmarked changes only on a true result.
        	if (!mBookmarked) {
				// Create starlike activity
        		if (Utils.callAddBookmark(getActivity(), starlikeAccessToken, mActivityId)) {
            		mBookmarked = true;
            		MetricsHelper.trackEvent("EVENT: Card Starliked");
            	}
            } else {
				// Remove starlike activity
            	if (Utils.callDeleteBookmark(getActivity(), starlikeAccessToken, mActivityId)) {
            		mBookmarked = false;
            		MetricsHelper.trackEvent("EVENT: Card UnStarliked");	
            	}
            }

        	getActivity().supportInvalidateOptionsMenu();

        	break;
        	
        case R.id.action_share:
        	// Sends only the share URL as plain text to an app that accepts ACTION_SEND; with no
        	// share URL, nothing is sent, yet the item still counts as handled.
        	if (!TextUtils.isEmpty(mShareUrl)) {
        		  MetricsHelper.trackEvent("EVENT: Card Shared");
 		     	  Intent shareIntent = new Intent();
 		     	  shareIntent.setAction(Intent.ACTION_SEND);
 		     	  shareIntent.putExtra(Intent.EXTRA_TEXT,  mShareUrl);
 		     	  shareIntent.setType("text/plain"); 
 		     	  startActivity(shareIntent);	        	    
        	}
        	
        	break;
        	
        default:
        	// Unknown ids go to the superclass; each handled case returns true below.
        	return super.onOptionsItemSelected(item);
        }

        return true;
    }

	
	/**
	 * Returns the thumbnail's current bitmap, taken from a BitmapDrawable or from a LayerDrawable
	 * whose first layer is a BitmapDrawable; any other drawable, no drawable, or a call before
	 * onCreateView gives null.
	 */
	public Bitmap getBackgroudBitmap() {
		Bitmap bitmap = null;
		
		if(mMediaThumbnailView != null) {
			Drawable drawable = mMediaThumbnailView.getDrawable();
			if(drawable != null) {
				if( drawable instanceof BitmapDrawable) {					
					bitmap = ((BitmapDrawable)drawable).getBitmap();
				} else if(drawable instanceof LayerDrawable) {
					Drawable firstLayer = ((LayerDrawable)drawable).getDrawable(0);
					if( firstLayer !=null && firstLayer  instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable)firstLayer).getBitmap();		
					} 
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * Null until onCreateView has read the arguments.
	 */
	public String getActivityId() {
		return mActivityId;
	}
}
