/*
 * Bookmark variant of the card detail screen. It narrows the loader query to rows with a nonzero
 * bookmarked time, newest bookmark first, and reloads when a bookmark fetch ends.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.mobile.starlike.provider.StarlikeContract;

public class BookmarkDetailActivity extends CardsDetailActivity {

    public BookmarkDetailActivity() {
        super();
        // Set in the constructor, so the flag is already true before any superclass lifecycle
        // callback runs.
        mIsBookmarks = true;
    }

    @Override
    protected void reloadData() {
        Bundle bundle = new Bundle();
        bundle.putString(LOAD_ACTIVITIES_SELECTION_KEY, "activity_bookmarked_time<>0");
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Any id other than 0 yields null.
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
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a fetch that ends while
        // this screen is paused triggers no reload. Unlike BookmarkActivity, it neither stops a
        // spinner nor reads the hit-bottom extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGetBookmarksDoneReceiver, new IntentFilter("starlike_get_bookmarks_done"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetBookmarksDoneReceiver);
    }

    private BroadcastReceiver mGetBookmarksDoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            reloadData();
        }
    };
}
