/*
 * Fills list cards from cursor rows that describe liked social-network posts. newView inflates the
 * card layout and stores an ItemHolder of its child views as the view's tag. bindView copies the
 * row's columns into that holder, bolds parts of the title, picks service icons, loads images
 * through the ImageLoader from ImageLoaderHelper and installs click listeners. Like and bookmark
 * toggles flip a per-bind ButtonStateOptions only when the matching Utils call returns true. A
 * Facebook video tap runs a background task that reads the post from the Graph API and either
 * plays an MP4 source or opens the post's link in a browser.
 */
package com.garrobex.mobile.starlike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.DateTimeUtil;
import com.garrobex.mobile.starlike.utils.ImageLoaderHelper;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.StarlikeNetworkImageView;
import com.garrobex.mobile.starlike.utils.StarlikeNetworkImageView.OnDrawCallback;
import com.garrobex.mobile.starlike.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The context handed to the constructor must be an Activity, because bindView casts it to Activity
 * for sizing and transitions, and to AbstractCardsActivity when the liker icon is tapped.
 */
public class StarlikeRiverAdapter extends CursorAdapter {
	/**
	 * Kept apart from the context passed to bindView so that listeners created during binding can
	 * launch intents and read resources when they run later.
	 */
	private Context mContext;
	/**
	 * Shared by every card bound through this adapter, so at most one Facebook video lookup is in
	 * flight at a time; a new task replaces it only once the old one is null or FINISHED.
	 */
	private FacebookVideoUrlFetchAndPlayTask facebookVideoUrlFetchAndPlayTask;
	/**
	 * May be null; each use checks it before calling.
	 */
	private BlurBackgroundCallback mBlurBackgroundCallback;
	
	/**
	 * Runs the network read in doInBackground, off the UI thread, and starts an activity from
	 * onPostExecute, which runs back on the UI thread.
	 */
	private class FacebookVideoUrlFetchAndPlayTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private String mFbGraphApiUrl;
		private String mActivityUrl;
		private String mShareUrl;
		
		FacebookVideoUrlFetchAndPlayTask(Context context, String fbGraphApiUrl, String activityUrl, String shareUrl) {
			mContext = context;
			mFbGraphApiUrl = fbGraphApiUrl;
			mActivityUrl = activityUrl;
			mShareUrl = shareUrl;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			InputStream myInput = null;
			String videoUrl = null;
			// open the connection.  
			try {
				URL url = new URL(mFbGraphApiUrl);
				myInput = url.openConnection().getInputStream();
							
				if (myInput == null)
					return null;
			}
			catch(Exception e) {
				return null;
			} 
			// Any parse or close error is swallowed. If the failure comes after the assignment
			// (for example in close), the URL already found is still returned.
			try {
				JSONObject jObject = new JSONObject(Utils.convertStreamToString(myInput));
				// Handle only case, when we get video
				if(mContext.getString(R.string.facebook_graph_api_post_type_video).equalsIgnoreCase(jObject.optString("type")))
						videoUrl = jObject.optString("source");
				myInput.close();
			}
			catch(Exception e) {
				// fall back to whatever was parsed so far
			}
			return videoUrl;
		}
		
		@Override
		protected void onPostExecute(String videoUrl) {
			// An MP4 URL goes to MediaPlaybackActivity under the "url" extra. Otherwise the post's
			// activity URL is tried, then its share URL, and nothing is launched if both are
			// empty.
			if(videoUrl != null && Utils.isVideoInMP4(videoUrl)) {
				Intent intent = new Intent(mContext, MediaPlaybackActivity.class);
				intent.putExtra("url", videoUrl);
				mContext.startActivity(intent);
			}
			else {
				String webLaunchUrl = mActivityUrl;
				if(TextUtils.isEmpty(webLaunchUrl))
					webLaunchUrl = mShareUrl;
				if(!TextUtils.isEmpty(webLaunchUrl)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(webLaunchUrl));
					mContext.startActivity(browserIntent);
				}
			}
		}
	}

	

	/**
	 * Fields are overwritten on every bind. Listeners read them at click time, so a recycled view
	 * always acts on the row it currently shows, not on the row it showed when its listener was
	 * first made.
	 */
	static class ItemHolder {
		String activityId;
		String activityIdFromService;
		String url;
		String shareUrl;
		String likerIconUrl;
		String firstLikerDisplayNameText;
		String firstLikerScreenNameText;
		String firstLikerId;
		String firstLikerServiceName;
		String posterIconUrl;
		String mediaUrl;
		String mediaThumbnailUrl;
		TextView firstLikerDisplayNameView;
		TextView likerCountView;
		ImageView likeIconView;
		ImageView likeServiceView;
		StarlikeNetworkImageView likerIconView;
		StarlikeNetworkImageView posterIconView;
		StarlikeNetworkImageView mediaThumbnailView;
		TextView posterNameView;
		TextView titleView;
		TextView timestampView;
		ImageView footerLikeIconView;
		ImageView footerBookmarkIconView;
		ImageView footerShareIconView;
		ImageView isTrendingIconView;
		
		
		/**
		 * A null view leaves every field null. The liker and poster icons are clipped to circles
		 * and use the same placeholder for both their default and error images.
		 */
		ItemHolder(View view) {
			if (view != null) {
				firstLikerDisplayNameView = (TextView) view.findViewById(R.id.card_header_liker_display_name);
				likerCountView = (TextView) view.findViewById(R.id.card_header_liker_count);
				likeIconView = (ImageView) view.findViewById(R.id.card_header_like_icon);
				likeServiceView = (ImageView) view.findViewById(R.id.card_header_like_service);
				mediaThumbnailView = (StarlikeNetworkImageView) view.findViewById(R.id.card_media_thumbnail);
				posterNameView = (TextView) view.findViewById(R.id.card_poster_name);
				timestampView = (TextView) view.findViewById(R.id.card_timestamp);
				isTrendingIconView = (ImageView) view.findViewById(R.id.is_trending_icon);
				
				titleView = (TextView) view.findViewById(R.id.card_content_title);
								
				likerIconView = (StarlikeNetworkImageView) view.findViewById(R.id.card_header_liker_icon1);
				likerIconView.circleClip(true);
				likerIconView.setDefaultImageResId(R.drawable.noimage_thumb_circle);
				likerIconView.setErrorImageResId(R.drawable.noimage_thumb_circle);

				posterIconView = (StarlikeNetworkImageView) view.findViewById(R.id.card_footer_poster_icon);
				posterIconView.circleClip(true);
				posterIconView.setDefaultImageResId(R.drawable.noimage_thumb_circle);
				posterIconView.setErrorImageResId(R.drawable.noimage_thumb_circle);
				
				
				footerLikeIconView = (ImageView) view.findViewById(R.id.card_button_footer_fav_button);
				footerBookmarkIconView = (ImageView) view.findViewById(R.id.card_button_footer_starlike_button);
				footerShareIconView = (ImageView) view.findViewById(R.id.card_button_footer_share_button);
			}
		}
	}
	
	/**
	 * The context and flags go straight to CursorAdapter, which uses the flags to control
	 * auto-requery and content observing.
	 */
	public StarlikeRiverAdapter(Context context, Cursor c, int flags, BlurBackgroundCallback callback) {
		super(context, c, flags);

		mContext = context;
		mBlurBackgroundCallback = callback;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		if(view == null || cursor == null)
			return;
		
		// The holder is set in newView; a view without one is left as it is.
		final ItemHolder holder = (ItemHolder)view.getTag();
		if(holder == null)
			return;
		
		final String titleStr = cursor.getString(cursor.getColumnIndexOrThrow("activity_title"));
		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("activity_timestamp"));

		holder.firstLikerId = cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_id"));
		holder.firstLikerServiceName = cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_service_name"));				
		holder.firstLikerDisplayNameText = cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_display_name"));				
		holder.firstLikerScreenNameText = cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_screen_name"));
		
		// Integer flags are true when nonzero. The item counts as bookmarked when its bookmarked
		// time is not 0.
		final Boolean canLike = cursor.getInt(cursor.getColumnIndexOrThrow("activity_canLike")) != 0;
		long bookmarkedTime = cursor.getLong(cursor.getColumnIndexOrThrow("activity_bookmarked_time"));
		final Boolean isBookmarked = bookmarkedTime != 0;	
		final Boolean isLiked = cursor.getInt(cursor.getColumnIndexOrThrow("activity_liked")) != 0;				
		
		// A mutable box for the like and bookmark state. Anonymous listeners can only capture
		// final locals, so they toggle state through this object. A new one is made on each bind,
		// so the state resets to the cursor's values whenever the row is rebound.
		class ButtonStateOptions {
			private Boolean bookmarked;
			private Boolean liked;
			
			ButtonStateOptions(Boolean bookmarked, Boolean liked) {
				this.bookmarked = bookmarked;
				this.liked = liked;
			}

			public Boolean getBookmarked() {
				return bookmarked;
			}
			public void setBookmarked(Boolean bookmarked) {
				this.bookmarked = bookmarked;
			}
			public Boolean getLiked() {
				return liked;
			}
			public void setLiked(Boolean liked) {
				this.liked = liked;
			}			
		};
		
		final ButtonStateOptions buttonStateOptions = new ButtonStateOptions(isBookmarked, isLiked);
		
		holder.mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("activity_media_url"));
		holder.mediaThumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("activity_media_thumbnail_url"));
		holder.likerIconUrl = cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_icon_url"));
		holder.posterIconUrl = cursor.getString(cursor.getColumnIndexOrThrow("activity_poster_icon_url"));
		holder.url = cursor.getString(cursor.getColumnIndexOrThrow("activity_url"));
		holder.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("activity_shareUrl"));
		
		// Needed so that link spans in the title text react to touches.
		holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
		String urlPatternString = "(\\@[a-zA-Z]+)|(\\#[a-zA-Z]+)|(\\b(([\\w-]+://?|www[.])[^\\s()<>]+(?:\\([\\w\\d]+\\)|([^[:punct:]\\s]|/))))";
		Pattern urlPattern = Pattern.compile(urlPatternString);
		Matcher urlPatternMatcher = urlPattern.matcher(titleStr);

		SpannableStringBuilder spannable = new SpannableStringBuilder(titleStr);
		// Each match is made bold but not clickable. For example, "Great #tbt with @ann" bolds
		// "#tbt" and "@ann".
		while (urlPatternMatcher.find()) {
			spannable.setSpan(new StyleSpan(Typeface.BOLD), urlPatternMatcher.start(), urlPatternMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		final String serviceName = cursor.getString(cursor.getColumnIndexOrThrow("activity_serviceName"));

		holder.titleView.setText(spannable);		

		// Tapping the title opens the activity URL, or the share URL when that is empty; nothing
		// happens if both are empty.
		holder.titleView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = holder.url;
										if(TextUtils.isEmpty(url))
											url = holder.shareUrl;
										if(!TextUtils.isEmpty(url)) {
											Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	    									mContext.startActivity(browserIntent);
	    								}
									}
								});

		holder.activityId = cursor.getString(cursor.getColumnIndexOrThrow("activity_id"));
		holder.activityIdFromService = cursor.getString(cursor.getColumnIndexOrThrow("activity_idFromService"));
		// The time is formatted relative to the device clock at bind time, so it only changes when
		// the row is rebound.
		holder.timestampView.setText(DateTimeUtil.getRelativeTimeShortFormatString(context, timestamp, System.currentTimeMillis()));

		// Checks run in order and the first match wins. Google and YouTube get the same icons.
		if (Utils.isFacebookService(serviceName)) {
			holder.likeIconView.setImageResource(R.drawable.like);
			holder.likeServiceView.setImageResource(R.drawable.facebook);
		} else if (Utils.isGoogleService(serviceName)) {
			holder.likeIconView.setImageResource(R.drawable.like_youtube);
			holder.likeServiceView.setImageResource(R.drawable.youtube);
		} else if (Utils.isLinkedinService(serviceName)) {
			holder.likeIconView.setImageResource(R.drawable.like_linkedin);
			holder.likeServiceView.setImageResource(R.drawable.linkedin);
		} else if (Utils.isTwitterService(serviceName)) {
			holder.likeIconView.setImageResource(R.drawable.star);
			holder.likeServiceView.setImageResource(R.drawable.twitter);
		} else if (Utils.isYoutubeService(serviceName)) {
			holder.likeIconView.setImageResource(R.drawable.like_youtube);
			holder.likeServiceView.setImageResource(R.drawable.youtube);
		}
		
		int isTrending = cursor.getInt(cursor.getColumnIndexOrThrow("activity_is_trending"));
		if(isTrending == 0)
			holder.isTrendingIconView.setVisibility(View.GONE);
		else 
			holder.isTrendingIconView.setVisibility(View.VISIBLE);
		
		int likerCount = cursor.getInt(cursor.getColumnIndexOrThrow("activity_liker_count"));
		
		/* Show liker count view only iff count is > 1 */
		if(likerCount > 1) {
			String likerCountText = "+" + (likerCount-1) + " " + (likerCount > 2 ? mContext.getResources().getString(R.string.others) : mContext.getResources().getString(R.string.other));
			holder.likerCountView.setText(likerCountText);
			holder.likerCountView.setVisibility(View.VISIBLE);
		}
		else 
			holder.likerCountView.setVisibility(View.GONE);
		holder.firstLikerDisplayNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("activity_first_liker_display_name")));
		holder.posterNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("activity_poster_name")));
			
		final String mediaType = cursor.getString(cursor.getColumnIndexOrThrow("activity_media_type"));
		if(mediaType != null && mediaType.equalsIgnoreCase("video"))
			holder.mediaThumbnailView.setIsVideoThumbnail(true);
		else
			holder.mediaThumbnailView.setIsVideoThumbnail(false);
		
		ImageLoader imageLoader = ImageLoaderHelper.getInstance(this.mContext).getImageLoader();
		// Only a null URL hides the thumbnail and asks for the default background; an empty string
		// still goes on to the loading branch.
		if(holder.mediaThumbnailUrl == null) {
			holder.mediaThumbnailView.setVisibility(View.GONE);
			if(mBlurBackgroundCallback != null)
					mBlurBackgroundCallback.showDefaultBackground();
		}
		else {
			holder.mediaThumbnailView.setVisibility(View.VISIBLE);
			
			// Width comes from the grid card size for the current Activity. The height is the
			// integer resource unless a screen-width flag overrides it.
			Utils.ImageSize imageSize = Utils.getGridCardImageSize((Activity) mContext);
			Resources res = this.mContext.getResources();
			
			int cardImageHeight = this.mContext.getResources().getInteger(R.integer.card_grid_image_container_height);		
			int cardImageBottomMargin = this.mContext.getResources().getInteger(R.integer.card_image_bottom_margin);
						
			/* Use a taller card image on large and extra-large screens */
			if(res.getBoolean(R.bool.isSW720DP))
				cardImageHeight = 800;
			else if(res.getBoolean(R.bool.isSW600DP))
				cardImageHeight = 500;
			
			// A fixed box centered horizontally, with the bottom margin from resources, so the
			// card keeps its size before the image arrives.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize.width, cardImageHeight);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.setMargins(0, 0, 0, cardImageBottomMargin);
			holder.mediaThumbnailView.setLayoutParams(layoutParams);		
			holder.mediaThumbnailView.setDefaultImageResId(R.drawable.noimage_thumb_card_media);
			holder.mediaThumbnailView.setErrorImageResId(R.drawable.noimage_thumb_card_media);
			// The height is passed as -1 while the width is fixed.
			holder.mediaThumbnailView.setImageUrl(Utils.getScaledImageUrl(holder.mediaThumbnailUrl, imageSize.width, -1 /*height*/, 0), imageLoader);
			// Only a drawn bitmap with a positive width and height reaches the blur callback.
			holder.mediaThumbnailView.setmOnDrawCallback(new OnDrawCallback() {				
				@Override
				public void onDraw(Bitmap bitmap) {
					if(mBlurBackgroundCallback != null && bitmap != null)
						if(bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
							mBlurBackgroundCallback.showBlurBackground(bitmap);
				}
			});
		}
		
		// Video media type decides the path. Facebook videos are resolved by the background task,
		// other videos play directly when their media URL is MP4, and the rest open the post in a
		// browser.
		holder.mediaThumbnailView.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {						
				/* Videos are played or opened in the browser; anything else opens the zoomable image view */						
				if(mediaType != null && mediaType.equalsIgnoreCase("video")) {
					if(Utils.isFacebookService(serviceName)) {
						// A tap while a lookup is still pending or running is ignored.
						if(facebookVideoUrlFetchAndPlayTask == null || facebookVideoUrlFetchAndPlayTask.getStatus() == Status.FINISHED) {
							facebookVideoUrlFetchAndPlayTask = new FacebookVideoUrlFetchAndPlayTask(mContext, 
																		  Utils.formFacebookGraphApiUrl(holder.activityIdFromService, mContext), 
																		  holder.url, 
																		  holder.shareUrl);
							facebookVideoUrlFetchAndPlayTask.execute();
						}
					}
					else {
						if(holder.mediaUrl != null && Utils.isVideoInMP4(holder.mediaUrl)) {
							Intent intent = new Intent(mContext, MediaPlaybackActivity.class);
							intent.putExtra("url", holder.mediaUrl);
							mContext.startActivity(intent);
						}
						else {
							String webLaunchUrl = holder.url;
							if(TextUtils.isEmpty(webLaunchUrl))
								webLaunchUrl = holder.shareUrl;
							if(!TextUtils.isEmpty(webLaunchUrl)) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(webLaunchUrl));
								mContext.startActivity(browserIntent);
							}
						}
					}
				}
				else {					
					// Non-video media opens ImageZoomActivity with the thumbnail URL. A
					// shared-element transition on the thumbnail uses the transition name from
					// resources.
					Intent intent = new Intent(mContext, ImageZoomActivity.class);
					intent.putExtra("starlike_extra_image_zoom_url", holder.mediaThumbnailUrl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ActivityOptionsCompat options =
							  ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.mediaThumbnailView, mContext.getString(R.string.card_main_image_view_transition));
					ActivityCompat.startActivity((Activity)mContext, intent, options.toBundle());						
				}
			}
		});
		
		// Pixel sizes taken from dimension resources. They are used both for the requested scaled
		// URL and for the square icon size.
		int likerIconSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.liker_icon_size);
		int posterIconSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.poster_icon_size);
		// An empty liker icon URL shows the circle placeholder directly, without a network
		// request.
		if (!TextUtils.isEmpty(holder.likerIconUrl)) {
			holder.likerIconView.setImageUrl(Utils.getScaledImageUrl(holder.likerIconUrl, likerIconSize, likerIconSize, 1), imageLoader);
		}
		else
			holder.likerIconView.setImageResource(R.drawable.noimage_thumb_circle);
		
		if (!TextUtils.isEmpty(holder.posterIconUrl))
			holder.posterIconView.setImageUrl(Utils.getScaledImageUrl(holder.posterIconUrl, posterIconSize, posterIconSize, 1), imageLoader);
		else
			holder.posterIconView.setImageResource(R.drawable.noimage_thumb);
		
		// Opens the mute dialog for the first liker, using the holder fields as they are at click
		// time.
		holder.likerIconView.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				((AbstractCardsActivity) mContext).showMuteUserDialog(holder.firstLikerId, holder.firstLikerServiceName, holder.firstLikerDisplayNameText, holder.firstLikerScreenNameText);
			}
		});			
		
		// Facebook and Twitter show the like button only when the row's canLike flag is set, each
		// with its own active and inactive icons. LinkedIn always hides it, and other services
		// leave its visibility unchanged.
		if (Utils.isFacebookService(serviceName)) {			
			/* If card cannot be liked, hide the like icon */
			if(!canLike)
				holder.footerLikeIconView.setVisibility(View.GONE);
			else {
				holder.footerLikeIconView.setVisibility(View.VISIBLE);
				if(buttonStateOptions.getLiked())
					holder.footerLikeIconView.setImageResource(R.drawable.footer_like_active);
				else 
					holder.footerLikeIconView.setImageResource(R.drawable.footer_like);
			}
		} else if (Utils.isLinkedinService(serviceName)) {
			holder.footerLikeIconView.setVisibility(View.GONE);
		} else if (Utils.isTwitterService(serviceName)) {
			/* If card cannot be liked, hide the like icon */
			if(!canLike)
				holder.footerLikeIconView.setVisibility(View.GONE);
			else {
				holder.footerLikeIconView.setVisibility(View.VISIBLE);
				if(buttonStateOptions.getLiked())
					holder.footerLikeIconView.setImageResource(R.drawable.footer_fave_active);
				else 
					holder.footerLikeIconView.setImageResource(R.drawable.footer_fave);
			}
		} else if (Utils.isGoogleService(serviceName)) {
		}
		
		if(buttonStateOptions.getBookmarked())
			holder.footerBookmarkIconView.setImageResource(R.drawable.footer_starlike_active_pink);
		else 
			holder.footerBookmarkIconView.setImageResource(R.drawable.footer_starlike);
		
					
		// Likes when not yet liked and unlikes otherwise. State, icon and metrics change only when
		// the Utils call returns true, so a failed call leaves the card as it was. Every
		// non-Facebook service gets the fave icons here.
		holder.footerLikeIconView.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				String accessToken = Utils.getStarlikeAccessToken(mContext);
				if(!buttonStateOptions.getLiked()) {
					if(Utils.callLikeActivity(mContext, accessToken, holder.activityId)) {
						buttonStateOptions.setLiked(true);
						if(Utils.isFacebookService(serviceName))
							holder.footerLikeIconView.setImageResource(R.drawable.footer_like_active);
						else 
							holder.footerLikeIconView.setImageResource(R.drawable.footer_fave_active);
						MetricsHelper.trackEvent("EVENT: Card Liked", serviceName);
					}
				}
				else {
					if(Utils.callUnlikeActivity(mContext, accessToken, holder.activityId)) {
						buttonStateOptions.setLiked(false);
						if(Utils.isFacebookService(serviceName))
							holder.footerLikeIconView.setImageResource(R.drawable.footer_like);
						else 
							holder.footerLikeIconView.setImageResource(R.drawable.footer_fave);
						MetricsHelper.trackEvent("EVENT: Card Unliked", serviceName);
					}
				}
			}
		}); 
		
		// Works the same way as the like toggle, but through the add and delete bookmark calls.
		// One icon pair is used for every service.
		holder.footerBookmarkIconView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String accessToken = Utils.getStarlikeAccessToken(mContext);
				if(!buttonStateOptions.getBookmarked()) {
					if(Utils.callAddBookmark(mContext, accessToken, holder.activityId)) {
						buttonStateOptions.setBookmarked(true);						
						holder.footerBookmarkIconView.setImageResource(R.drawable.footer_starlike_active_pink);
						MetricsHelper.trackEvent("EVENT: Card Starliked");
					}
				}
				else {
					if(Utils.callDeleteBookmark(mContext, accessToken, holder.activityId)) {
						buttonStateOptions.setBookmarked(false);
						holder.footerBookmarkIconView.setImageResource(R.drawable.footer_starlike);
						MetricsHelper.trackEvent("EVENT: Card UnStarliked");
					}
				}
			}
		});
		
		// Sharing is offered only when a share URL exists. The text is the title, then the two
		// line breaks parsed from HTML, then the URL, sent as plain text through a chooser.
		holder.footerShareIconView.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(holder.shareUrl)) {
					MetricsHelper.trackEvent("EVENT: Card Shared");
					Intent shareIntent = new Intent();
		            shareIntent.setAction(Intent.ACTION_SEND);
		            shareIntent.putExtra(Intent.EXTRA_TEXT, titleStr + Html.fromHtml("<br><br>")+ holder.shareUrl);
		            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subject));
		            shareIntent.setType("text/plain");
		            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share_via)));
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		/* Inflate card from card_small layout */
		view = inflater.inflate(R.layout.card_small, parent, false);
		
		ItemHolder holder = new ItemHolder(view);
		view.setTag(holder);			
		
		return view;
	}	
}
