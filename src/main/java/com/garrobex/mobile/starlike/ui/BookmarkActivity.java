/*
 * Shows bookmarked activities in a grid with pull-to-refresh and load-more paging. Fetches go
 * through Utils.callGetBookmakrs. When a fetch ends, a local broadcast stops the spinner and
 * restarts loader 0, which queries the provider for rows with a nonzero bookmarked time, newest
 * first. onLoadFinished keeps the last row's id as the cursor for the next page. The grid's scroll
 * listener requests that page once the grid can no longer scroll down, and it also sets the shared
 * idle flag that gates background fades.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;

public class BookmarkActivity extends AbstractCardsActivity 
implements LoaderManager.LoaderCallbacks<Cursor>,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key that carries the SQL selection from reloadBookmarksData to onCreateLoader.
     */
    private static final String LOAD_ACTIVITIES_SELECTION_KEY = "load_activities_seleciton_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBackgroundView = findViewById(R.id.root_view);
        mAdapter = new StarlikeRiverAdapter(this, null, 0, this);

        mGridView = (GridView)findViewById(R.id.gridview);
        mGridView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.emptyview);
        mGridView.setEmptyView(mEmptyView);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object tag = v.getTag();
                if(tag != null && tag instanceof StarlikeRiverAdapter.ItemHolder) {
                    StarlikeRiverAdapter.ItemHolder holder = (StarlikeRiverAdapter.ItemHolder)tag;
                    // The item's own url is preferred and shareUrl is the fallback; a tap with
                    // neither does nothing.
                    String url = holder.url;
                    if(TextUtils.isEmpty(url)) {
                        url = holder.shareUrl;
                    }
                    if(!TextUtils.isEmpty(url)) {
                        // Open the web page
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the idle state allows background fades. Fling and touch scroll both turn
                // fades off, so the background does not change mid-scroll.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mScrollStateIdle = true;
                }
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mScrollStateIdle = false;
                }
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mScrollStateIdle = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Direction 1 is downward, so this fires at the bottom of the grid, including when
                // the content is too short to scroll. It repeats on every scroll callback there,
                // so triggerLoadMore must reject duplicate fetches.
                if(!ViewCompat.canScrollVertically(view, 1)) {
                    triggerLoadMore();
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color1,
                R.color.swipe_refresh_layout_color2,
                R.color.swipe_refresh_layout_color3,
                R.color.swipe_refresh_layout_color4);

        // Registered until onDestroy, so a fetch that ends while the screen is paused still stops
        // the spinner; each done broadcast stops it and reloads from the provider.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGetBookmarksDoneReceiver, new IntentFilter("starlike_get_bookmarks_done"));

        String starlikeToken = Utils.getStarlikeAccessToken(this);
        if(!TextUtils.isEmpty(starlikeToken)) {
            mSwipeLayout.setRefreshing(true);

            // Like a refresh, the first fetch passes null where load-more passes mOlderId. Without
            // a token nothing is fetched and the spinner stays off.
            Utils.callGetBookmakrs(this, starlikeToken, null, null);
        }
    }

    @Override
    public void onRefresh() {
        String starlikeToken = Utils.getStarlikeAccessToken(this);
        if(!TextUtils.isEmpty(starlikeToken)) {
            Utils.callGetBookmakrs(this, starlikeToken, null, null);
        } else {
            // No fetch was started, so no done broadcast will arrive to clear the pull spinner; it
            // must be stopped here.
            mSwipeLayout.setRefreshing(false);
        }
    }

    private void triggerLoadMore() {

        // A showing spinner or an earlier hit-bottom reply blocks paging. mLoadmoreHitBottom is
        // never reset, so once set, paging stays off for the life of this activity.
        if(!mSwipeLayout.isRefreshing() && !mLoadmoreHitBottom) {
            String starlikeToken = Utils.getStarlikeAccessToken(this);
            // An empty mOlderId means no rows are loaded yet, so there is no page to continue
            // from.
            if (!TextUtils.isEmpty(starlikeToken) && ! TextUtils.isEmpty( mOlderId )) {
                // Setting the spinner first makes the isRefreshing check reject repeated onScroll
                // calls until the done broadcast clears it.
                mSwipeLayout.setRefreshing(true);

                Utils.callGetBookmakrs(this, starlikeToken, mOlderId, null);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Only loader id 0 is handled; any other id yields null.
        if(id == 0) {

            String bookmarkSelection = null;
            if(args != null) {
                bookmarkSelection = args.getString(LOAD_ACTIVITIES_SELECTION_KEY);
            }

            loader = new CursorLoader(this,
                    StarlikeContract.Activity.CONTENT_URI,
                    StarlikeContract.Activity.FULL_PROJECTION,
                    bookmarkSelection,
                    null, "activity_bookmarked_time DESC");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId()==0) {
            mAdapter.swapCursor(data);

            int count = 0;
            if(data != null) {
                count = data.getCount();
            }

            if(count > 0) {
                // Rows are ordered newest bookmark first, so the last row is the oldest one
                // loaded. For example, with 20 rows, position 19's activity_id is read and the
                // cursor is then moved back to the first row.
                data.moveToPosition(count-1);
                mOlderId = data.getString(data.getColumnIndexOrThrow("activity_id"));
                data.moveToFirst();
            } else {
                mOlderId = null;
                // An empty result also resets the background to the default color.
                showDefaultBackground();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId()==0) {
            // The cursor and the page id are dropped together, so paging cannot continue from rows
            // that are gone.
            mAdapter.swapCursor(null);
            mOlderId = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the loader, so the grid re-queries the provider.
        reloadBookmarksData();
        MetricsHelper.trackPageView("PAGEVIEW: My Starlikes View");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetBookmarksDoneReceiver);
    }

    private BroadcastReceiver mGetBookmarksDoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is cleared on every done broadcast, whether it came from the first load,
            // a refresh or a load-more.
            mSwipeLayout.setRefreshing(false);

            if(intent != null) {
                boolean hitBottom = intent.getBooleanExtra("starlike_extra_load_more_hit_bottom", false);

                // Only a true extra sets the flag; a later false reply never clears it.
                if(hitBottom) {
                    mLoadmoreHitBottom = true;
                }

            }

            reloadBookmarksData();
        }
    };

    private void reloadBookmarksData(){
        Bundle bundle = new Bundle();
        // Keeps only rows whose activity_bookmarked_time is nonzero. restartLoader replaces any
        // earlier query, so this selection is always applied.
        bundle.putString(LOAD_ACTIVITIES_SELECTION_KEY, "activity_bookmarked_time<>0");
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    private StarlikeRiverAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private GridView mGridView;
    private View mEmptyView;
    /**
     * The id of the oldest loaded row, or null when there are none; the start point for the next
     * load-more request.
     */
    private String mOlderId;
    private boolean mLoadmoreHitBottom;
}
