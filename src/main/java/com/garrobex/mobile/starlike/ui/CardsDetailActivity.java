/*
 * Shows cards from the local activity table as a swipeable pager with one fragment per cursor row,
 * and behind the pages a blurred copy of the current card's image. On resume, reloadData starts
 * cursor loaders. onLoadFinished hands their rows to CursorPagerAdapter and, once per
 * initialization, moves the pager to a restored or requested card. Reaching the last page asks
 * Utils for older items, and a local broadcast ends that request by rebuilding the adapter and
 * reloading. The mute dialog reads the liker fields stored by showMuteUserDialog, and those fields
 * survive recreation through the saved state.
 */
package com.garrobex.mobile.starlike.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Container activity for page fragments. Actually uses a view pager and inject fragment according to current position.
 * 
 */
public class CardsDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		MuteUserDialogFragment.NoticeDialogListener {

	public static String EXTRA_CURRENT_ACTIVITY_ID = "current_activity_id";
	public static String EXTRA_PUSHED_ACTIVITY_ID = "pushed_activity_id";

	protected static final String LOAD_ACTIVITIES_SELECTION_KEY = "load_activities_seleciton_key";

	/**
	 * These three distinct ids tell onCreateLoader and onLoadFinished which of the three queries a
	 * loader runs.
	 */
	private static int ID_LOAD_ACTIVITIES = 0;
	private static int ID_LOAD_PUSHED_ACTIVITY = 1;
	private static int ID_LOAD_OLDEST_ACTIVITY_ID = 2;

	/**
	 * Only ever set to true, in onReceiveHelper; once set, triggerLoadMore returns at once for the
	 * rest of this instance.
	 */
	private boolean mLoadmoreHitBottom;
	private String mMuteUserId;
	private String mMuteUserServiceName;
	private String mMuteUserDisplayName;
	private String mMuteUserScreenName;

	/** dynamic data keys */
	private String mOlderId;
	/**
	 * When non-empty, the screen runs in pushed mode: reloadData loads only this one row, and
	 * onCreate makes it the current card.
	 */
	private String mPushedActivityId;

	/**
	 * Both receivers call the same helper, so finishing a home load and finishing a bookmark load
	 * are handled alike.
	 */
	private BroadcastReceiver mGetActivitiesDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveHelper(context, intent);
		}
	};

	private BroadcastReceiver mGetBookmarksDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveHelper(context, intent);
		}
	};

	/**
	 * A null intent skips the extras but still rebuilds and reloads. Clearing
	 * mIsPagerCursorInitialized lets the next onLoadFinished position the pager again, using the
	 * previous current id read from the broadcast.
	 */
	private void onReceiveHelper(Context context, Intent intent) {
		if (intent != null) { 
			if (intent.getBooleanExtra("starlike_extra_load_more_hit_bottom", false)) { // hit bottom or not
				mLoadmoreHitBottom = true;
			} 
			mPreviousCurrentActivityId = intent.getStringExtra("starlike_extra_previous_current_activity_id");
		}

		// rebuild the adapter so all pages are recreated from the reloaded cursor
		mPagerAdapter = new CursorPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mIsPagerCursorInitialized = false;
		reloadData();
	}

	/**
	 * Id of the activity shown on the current page
	 */
	protected String mCurrentActivityId;

	/**
	 * Set from the intent, the saved state or a broadcast, and cleared after the first positioning
	 * that uses it; while set, it outranks mCurrentActivityId when choosing the page.
	 */
	private String mPreviousCurrentActivityId;
	
	/**
	 * Set up a view pager
	 */
	protected ViewPager mPager;
	protected CursorPagerAdapter mPagerAdapter;
	
	protected boolean mIsPagerCursorInitialized;
	/**
	 * False here and not changed by this class, so triggerLoadMore asks for home activities unless
	 * something else sets it.
	 */
	protected boolean mIsBookmarks = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones onCreate reads back; otherwise a recreated screen would
		// lose its card or its pending mute target.
		outState.putString(EXTRA_CURRENT_ACTIVITY_ID, mCurrentActivityId);
		outState.putString(EXTRA_PUSHED_ACTIVITY_ID, mPushedActivityId);
		outState.putString("starlike_extra_previous_current_activity_id", mPreviousCurrentActivityId);
		outState.putString("mute_user_id", mMuteUserId);
		outState.putString("mute_user_service_name", mMuteUserServiceName);
		outState.putString("mute_user_display_name", mMuteUserDisplayName);
		outState.putString("mute_user_screen_name", mMuteUserScreenName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards_detail);

		getSupportActionBar().setTitle(getString(R.string.app_logo_title));

		Intent intent = getIntent();
		if (intent != null) {
			// A non-empty pushed id replaces the requested id, so the pushed card is the one
			// treated as current.
			mCurrentActivityId = intent.getStringExtra(EXTRA_CURRENT_ACTIVITY_ID);
			mPushedActivityId = intent.getStringExtra(EXTRA_PUSHED_ACTIVITY_ID);
			if (!TextUtils.isEmpty(mPushedActivityId)) {
				mCurrentActivityId = mPushedActivityId;
			}
			
			mPreviousCurrentActivityId = intent.getStringExtra("starlike_extra_previous_current_activity_id");
		}
		// A recreated screen returns to the card it showed, and keeps the person of an open mute
		// dialog.
		if (savedInstanceState != null) {
			// The saved state is read after the intent and overwrites its values, including with
			// null when a key was saved as null.
			mCurrentActivityId = savedInstanceState.getString(EXTRA_CURRENT_ACTIVITY_ID);
			mPushedActivityId = savedInstanceState.getString(EXTRA_PUSHED_ACTIVITY_ID);
			mPreviousCurrentActivityId = savedInstanceState.getString("starlike_extra_previous_current_activity_id");
			mMuteUserId = savedInstanceState.getString("mute_user_id");
			mMuteUserServiceName = savedInstanceState.getString("mute_user_service_name");
			mMuteUserDisplayName = savedInstanceState.getString("mute_user_display_name");
			mMuteUserScreenName = savedInstanceState.getString("mute_user_screen_name");
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		
		// Keeps five pages on each side of the current one alive, so up to eleven fragments can
		// exist, and only those can be found through getFragment.
		mPager.setOffscreenPageLimit(5);
		
		mPagerAdapter = new CursorPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// getFragment can return null when the page's weak reference is gone or was never
				// made; the background and current id are then left unchanged.
				CardsDetailPageFragment currentFragment = mPagerAdapter.getFragment(position);
				if (currentFragment != null) {
					updateViewPagerBackground(currentFragment.getBackgroudBitmap());
					mCurrentActivityId = currentFragment.getActivityId();
					
					MetricsHelper.trackPageView("PAGEVIEW: Card Detail View");
				} 
				
				// Selecting the last page starts a load of older items. With a count of zero,
				// position 0 is never equal to -1, so an empty pager does not trigger it.
				if (position == (mPagerAdapter.getCount() - 1)) { //the end of current list
					triggerLoadMore(mIsBookmarks);
				} 
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		if (id == ID_LOAD_ACTIVITIES) {
			String selection = null;
			if (args != null) {
				selection = args.getString(LOAD_ACTIVITIES_SELECTION_KEY);
			}
			cursorLoader = new CursorLoader(this, StarlikeContract.Activity.CONTENT_URI, StarlikeContract.Activity.FULL_PROJECTION, selection,
					null, "activity_timestamp DESC");
		} else if (id == ID_LOAD_PUSHED_ACTIVITY) {
			String selection = "activity_id=?";
			String[] selectionArgs = { mPushedActivityId };
			cursorLoader = new CursorLoader(this, StarlikeContract.Activity.CONTENT_URI, StarlikeContract.Activity.FULL_PROJECTION, selection,
					selectionArgs, null);
		} else if (id == ID_LOAD_OLDEST_ACTIVITY_ID) {
			String selection = null;
			if (args != null) {
				selection = args.getString(LOAD_ACTIVITIES_SELECTION_KEY);
			}
			cursorLoader = new CursorLoader(this, StarlikeContract.Activity.OLDEST_ITEM_URI, StarlikeContract.Activity.FULL_PROJECTION, selection,
					null, null);
		}
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == ID_LOAD_ACTIVITIES) {
			mPagerAdapter.swapCursor(data);
			if (!mIsPagerCursorInitialized) { 
				mIsPagerCursorInitialized = true;
				if (data != null) {
					// The cursor position is saved here and restored after the scan, so the search
					// leaves the shared cursor where the adapter had it.
					int pos = data.getPosition();
					if (data.moveToFirst()) {
						// For example, if the previous id is found in the fourth row, the pager
						// goes to page 3. If it is not found, the loop runs past the last row and
						// the page stays as it was.
						if (!TextUtils.isEmpty(mPreviousCurrentActivityId)) { // restore the previously shown activity
							do {
								String activityId = data.getString(data
										.getColumnIndexOrThrow("activity_id"));
								if (TextUtils.equals(activityId, mPreviousCurrentActivityId)) {
									// Cursor rows map one to one onto pager pages, so the row
									// position is the page index. Building pages moves the shared
									// cursor, so the id is the one read before.
									mPager.setCurrentItem(data.getPosition());
									mCurrentActivityId = activityId;
									break;
								}
							} while (data.moveToNext());
							// Cleared whether or not a match was found, so a later
							// re-initialization falls through to mCurrentActivityId instead.
							mPreviousCurrentActivityId = null;
						// show the requested activity
						} else if (!TextUtils.isEmpty(mCurrentActivityId)) {
							do {
								String activityId = data.getString(data
										.getColumnIndexOrThrow("activity_id"));
								if (TextUtils.equals(activityId, mCurrentActivityId)) {
									mPager.setCurrentItem(data.getPosition());
									break;
								}
							} while (data.moveToNext());
						} else { // no activity requested, start at the first one
							// The cursor is on row 0 after moveToFirst, so this records the newest
							// card as current.
							mCurrentActivityId = data.getString(data.getColumnIndexOrThrow("activity_id"));
							mPager.setCurrentItem(0);
						}
					}
					data.moveToPosition(pos);
				}
			}
		} else if (loader.getId() == ID_LOAD_PUSHED_ACTIVITY) {
			// In pushed mode the cursor holds the single pushed row, which becomes the only page;
			// no positioning is needed.
			mPagerAdapter.swapCursor(data);
		} else if (loader.getId() == ID_LOAD_OLDEST_ACTIVITY_ID) {
			// Keeps the activity_id of the first row the oldest-item query returns. An empty or
			// null result clears it, and triggerLoadMore then does nothing.
			if (data != null && data.getCount() > 0 && data.moveToFirst()) {
				mOlderId = data.getString(data.getColumnIndexOrThrow("activity_id"));
			} else {
				mOlderId = null;
			}
		} 

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A null cursor makes getCount return 0, so every page is dropped.
		if (loader.getId() == ID_LOAD_ACTIVITIES || loader.getId() == ID_LOAD_PUSHED_ACTIVITY) {
			mPagerAdapter.swapCursor(null);
		} else if (loader.getId() == ID_LOAD_OLDEST_ACTIVITY_ID) {
			mOlderId = null;
		}
	}

	/**
	 * restartLoader drops the earlier results and queries again. Both non-pushed loaders get the
	 * same selection bundle, so the oldest id is taken from the same filtered set as the pages.
	 * mOlderId is set only by the oldest-id loader, which is not started in pushed mode.
	 */
	protected void reloadData() {
		if (!TextUtils.isEmpty(mPushedActivityId)) {
			getSupportLoaderManager().restartLoader(ID_LOAD_PUSHED_ACTIVITY, null, this);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(LOAD_ACTIVITIES_SELECTION_KEY, Utils.getLoadActivitiesSelection(this));
			getSupportLoaderManager().restartLoader(ID_LOAD_ACTIVITIES, bundle, this);
			getSupportLoaderManager().restartLoader(ID_LOAD_OLDEST_ACTIVITY_ID, bundle, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Receivers are registered only between onResume and onPause, so a broadcast sent while
		// paused is not seen here; the reloadData below refreshes data on every resume.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGetActivitiesDoneReceiver,
				new IntentFilter("starlike_get_activities_done"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mGetBookmarksDoneReceiver,
				new IntentFilter("starlike_get_bookmarks_done"));
		
		reloadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetActivitiesDoneReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetBookmarksDoneReceiver);
	}

	/**
	 * Fallback when there is no usable image: fades to the default background resource, and does
	 * nothing if that resource is not a BitmapDrawable.
	 */
	private static void crossFadeToNextPage(View view) {
		Context context = view.getContext();
		Drawable drawableResource = context.getResources().getDrawable(R.drawable.starlike_bkg);
		if (drawableResource != null && drawableResource instanceof BitmapDrawable) {
			crossFadeToNextPage(view, (BitmapDrawable)drawableResource);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void crossFadeToNextPage(View view, BitmapDrawable blurDrawable) {
		Drawable currentDrawable = view.getBackground();
		if (currentDrawable != null) {
			Drawable[] arrayDrawable = new Drawable[2];
			// If the last fade is still the background, its end layer becomes the new start layer,
			// so TransitionDrawables are never nested inside one another.
			if (currentDrawable instanceof TransitionDrawable) {
				arrayDrawable[0] = ((TransitionDrawable)currentDrawable).getDrawable(1);
			} else {
				arrayDrawable[0] = currentDrawable;
			}
			arrayDrawable[1] = blurDrawable;
			
			TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
			transitionDrawable.setCrossFadeEnabled(true);
			// setBackground exists from API 16 on; older versions use the deprecated
			// setBackgroundDrawable, which does the same thing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(transitionDrawable);
			} else {
				view.setBackgroundDrawable(transitionDrawable);
			}
			// Cross-fades from layer 0 to layer 1 over 500 ms; without a current background the
			// new image is set directly, with no fade.
			transitionDrawable.startTransition(500);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(blurDrawable);
			} else {
				view.setBackgroundDrawable(blurDrawable);
			}
		}
	}
	
	public void onMediaThumbnailChanged(Bitmap bitmap, int fragmentPosition) {
		// Only the page now on screen may change the background, so thumbnails that arrive for
		// offscreen pages are ignored.
		if (mPager.getCurrentItem() == fragmentPosition) {
			updateViewPagerBackground(bitmap);
		}
	}

	private void updateViewPagerBackground(Bitmap bitmap) {
		// A null bitmap or one with zero width or height goes straight to the default background,
		// without starting a blur.
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Passes the page index at the time of the request, so the task can tell when its
			// result no longer fits the screen.
			new BlurTask(getApplicationContext(), bitmap, mPager, mPager.getCurrentItem()).execute();
		} else {
			crossFadeToNextPage(mPager);
		}
	}
	
	/**
	 * Runs the blur off the main thread and applies the result on it. It holds the application
	 * context, not the activity.
	 */
	private static class BlurTask extends AsyncTask<Void, Void, Bitmap> {
		private Context mContext;
		private Bitmap mOriginalBitmap;
		private ViewPager mViewPager;
		private int mCurrentItem;

		BlurTask(Context context, Bitmap originalBitmap, ViewPager viewPager, int pageIndex) {
			mContext = context;
			mOriginalBitmap = originalBitmap;
			mViewPager = viewPager;
			mCurrentItem = pageIndex;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Utils.blur receives the original bitmap, the pager, the context and 25.0f, and its
			// result may be null.
			return Utils.blur(mOriginalBitmap, mViewPager, mContext, 25.0f);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// the page changed meanwhile, drop the blurred bitmap
			if (mViewPager.getCurrentItem() != mCurrentItem) {
				if (result != null) {
					result.recycle();
				}
				return;
			}

			if (result != null) {
				BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), result);
				crossFadeToNextPage(mViewPager, drawable);
			} else { // get bitmap error
				// A null result means the blur produced no bitmap, so the default background is
				// used.
				crossFadeToNextPage(mViewPager);
			}
		}
	}
	
	/**
	 * The four liker fields are stored before the dialog opens, because the dialog callbacks read
	 * them from this activity, not from the dialog.
	 */
	public void showMuteUserDialog(String firstLikerId, String firstLikerServiceName, String firstUserDisplayName, String firstLikerScreenName) {
		mMuteUserId = firstLikerId;
		mMuteUserServiceName = firstLikerServiceName;
		mMuteUserDisplayName = firstUserDisplayName;
		mMuteUserScreenName = firstLikerScreenName;
		
		// Create an instance of the dialog fragment and show it
		MuteUserDialogFragment dialog = MuteUserDialogFragment.newInstance(true);
	    dialog.show(getSupportFragmentManager(), "mute_user_dialog");
	}
	
	/**
	 * Builds one page fragment per cursor row from the column values, and keeps weak references so
	 * fragments can be found by position without the map keeping them alive.
	 */
	public static class CursorPagerAdapter extends FragmentStatePagerAdapter {
		private Cursor mCursor;
		private HashMap<Integer, WeakReference<CardsDetailPageFragment>> mPageReferenceMap = new HashMap<Integer, WeakReference<CardsDetailPageFragment>>();

		public CursorPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CardsDetailPageFragment getItem(int position) {
			// Returns null when no cursor is set or the position is past the last row.
			CardsDetailPageFragment fragment = null;
			if (mCursor != null) {
				if (position < mCursor.getCount()) {

					// Moves the shared cursor; onLoadFinished saves and restores its position for
					// this reason.
					mCursor.moveToPosition(position);
					fragment = new CardsDetailPageFragment();
					Bundle args = new Bundle();
					args.putString(CardsDetailPageFragment.EXTRA_ACTIVITY_ID, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_id")));
					args.putString(CardsDetailPageFragment.EXTRA_TITLE, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_title")));
					args.putLong(CardsDetailPageFragment.EXTRA_TIMESTAMP, 
							mCursor.getLong(mCursor.getColumnIndexOrThrow("activity_timestamp")));
					args.putString(CardsDetailPageFragment.EXTRA_SERVICE_NAME,
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_serviceName")));
					args.putString(CardsDetailPageFragment.EXTRA_URL, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_url")));
					args.putString(CardsDetailPageFragment.EXTRA_SHARE_URL, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_shareUrl")));
					// Integer flag columns become booleans: any non-zero value is true.
					args.putBoolean(CardsDetailPageFragment.EXTRA_LIKED, 
							mCursor.getInt(mCursor.getColumnIndexOrThrow("activity_liked")) != 0);
					args.putBoolean(CardsDetailPageFragment.EXTRA_CAN_LIKE, 
							mCursor.getInt(mCursor.getColumnIndexOrThrow("activity_canLike")) != 0);
					args.putLong(CardsDetailPageFragment.EXTRA_BOOKMARKED_TIME, 
							mCursor.getLong(mCursor.getColumnIndexOrThrow("activity_bookmarked_time")));
					args.putBoolean(CardsDetailPageFragment.EXTRA_IS_TRENDING, 
							mCursor.getInt(mCursor.getColumnIndexOrThrow("activity_is_trending")) != 0);
					args.putInt(CardsDetailPageFragment.EXTRA_LIKE_COUNT, 
							mCursor.getInt(mCursor.getColumnIndexOrThrow("activity_liker_count")));
					args.putString(CardsDetailPageFragment.EXTRA_POSTER_NAME, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_poster_name")));
					args.putString(CardsDetailPageFragment.EXTRA_FIRST_LIKER_ICON_URL, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_first_liker_icon_url")));
					args.putString(CardsDetailPageFragment.EXTRA_FIRST_LIKER_DISPLAY_NAME, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_first_liker_display_name")));
					args.putString(CardsDetailPageFragment.EXTRA_FIRST_LIKER_SCREEN_NAME, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_first_liker_screen_name")));
					args.putString(CardsDetailPageFragment.EXTRA_FIRST_LIKER_ID, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_first_liker_id")));
					args.putString(CardsDetailPageFragment.EXTRA_FIRST_LIKER_SERVICE_NAME, 
							mCursor.getString(mCursor.getColumnIndexOrThrow("activity_first_liker_service_name")));
					args.putString(CardsDetailPageFragment.EXTRA_MEDIA_THUMBNAIL_URL, mCursor.getString(mCursor
							.getColumnIndexOrThrow("activity_media_thumbnail_url")));
					args.putString(CardsDetailPageFragment.EXTRA_DESCRIPTION, mCursor.getString(mCursor
							.getColumnIndexOrThrow("activity_description")));
					args.putString(CardsDetailPageFragment.EXTRA_MEDIA_TYPE, mCursor.getString(mCursor
							.getColumnIndexOrThrow("activity_media_type")));
					args.putString(CardsDetailPageFragment.EXTRA_POSTER_ICON_URL, mCursor.getString(mCursor
							.getColumnIndexOrThrow("activity_poster_icon_url")));
					// The page's own index goes into its arguments, so the page can later be
					// matched against the pager's current item, as onMediaThumbnailChanged does.
					args.putInt(CardsDetailPageFragment.EXTRA_FRAGMENT_POSITION, position);
					fragment.setArguments(args);
					
					// Replaces any earlier reference for the same position, so the map holds at
					// most one per page.
					mPageReferenceMap.put(position, new WeakReference<CardsDetailPageFragment>(fragment));
				}
			}
			return fragment;
		}

		public CardsDetailPageFragment getFragment(int position) {
			CardsDetailPageFragment fragment = null;
			WeakReference<CardsDetailPageFragment> reference = mPageReferenceMap.get(position);
			if (reference != null) {
				fragment = reference.get();
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removes the entry once the page is destroyed, so getFragment returns null for pages
			// that no longer exist.
			if (mPageReferenceMap.containsKey(position)) {
				mPageReferenceMap.remove(position);
			}
		}

		@Override
		public int getCount() {
			return mCursor == null ? 0 : mCursor.getCount();
		}

		/**
		 * Setting the same cursor again does nothing, so no redundant data-change notice is sent.
		 */
		public void swapCursor(Cursor c) {
			if (mCursor != c) {
				mCursor = c;
				notifyDataSetChanged();
			}
		}

		public Cursor getCursor() {
			return mCursor;
		}
	}

	/**
	 * Trigger loading of older items
	 */
	private void triggerLoadMore(boolean isLoadBookmark) {
		// Each condition ends the request quietly: the end of the list has already been reached,
		// no access token is stored, or no oldest id is known.
		if (mLoadmoreHitBottom) {
			return;
		}

		String starlikeToken = Utils.getStarlikeAccessToken(this);
		if (TextUtils.isEmpty(starlikeToken)) {
			return;
		}
		if (TextUtils.isEmpty(mOlderId)) {
			return;
		}

		// The oldest id marks where older items start, and the current id goes with the request;
		// the reply comes back as the broadcast that onReceiveHelper handles.
		if (isLoadBookmark) { //load bookmark
			Utils.callGetBookmakrs(this, starlikeToken, mOlderId, mCurrentActivityId);
		} else { // load home
			Utils.callGetActivities(this, starlikeToken, mOlderId, mCurrentActivityId);
		}
	}

	/**
	 * Mute user dialog callback methods
	 */ 
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, boolean mute) {
		// A mute is sent only when a token exists and the dialog's flag is true. The pager is then
		// marked uninitialized and the current id cleared, so the next load without a previous id
		// opens on the newest card.
		String starLikeAccessToken = Utils.getStarlikeAccessToken(this);
		if (!TextUtils.isEmpty(starLikeAccessToken) && mute) {
			Utils.callAddMute(this, starLikeAccessToken, mMuteUserServiceName, mMuteUserId, mMuteUserDisplayName, mMuteUserScreenName);
			mIsPagerCursorInitialized = false;
			mCurrentActivityId = null;
		} 
		// The stored liker is cleared on every outcome, so a later dialog cannot act on an old
		// target.
		mMuteUserId = null;
		mMuteUserServiceName = null;
		mMuteUserDisplayName = null;
		mMuteUserScreenName = null;
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Cancelling only forgets the stored liker; no request is made and the pager stays as it
		// is.
		mMuteUserId = null;
		mMuteUserServiceName = null;
		mMuteUserDisplayName = null;
		mMuteUserScreenName = null;
	}

}
