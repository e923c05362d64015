/*
 * Lists muted users in a grid from a content provider and lets the user unmute one. A CursorLoader
 * with id 0 queries the mute table and swaps its cursor into the adapter. That loader is restarted
 * on every resume and whenever the "starlike_get_mutes_done" local broadcast arrives. On create
 * and on pull-to-refresh, when an access token exists, a fetch of mutes is started and the refresh
 * spinner runs until that broadcast stops it. Tapping a cell stores the user's id and service in
 * fields and opens the mute dialog; the dialog's positive answer uses those fields to delete the
 * mute, and both fields are then cleared.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.provider.StarlikeContract;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;

public class MutesActivity
    extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor>,
               MuteUserDialogFragment.NoticeDialogListener,
               SwipeRefreshLayout.OnRefreshListener
{
    private SwipeRefreshLayout mSwipeLayout = null;
    private GridView mGridView = null;
    private MutesAdapter mAdapter = null;
    private TextView mEmptyView = null;
    /**
     * Id and service of the user picked in the grid, kept while the dialog is open; null when no
     * dialog is pending.
     */
    private String mMuteUserId = null;
    private String mMuteUserServiceName = null;

    /**
     * Stops the spinner and reruns the query, so the grid shows whatever rows the provider now
     * holds.
     */
    private BroadcastReceiver mGetMutesDoneReceiver =
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                mSwipeLayout.setRefreshing(false);
                reloadData();
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mutes);

        // A recreated screen keeps the person of an open unmute dialog.
        if (savedInstanceState != null)
        {
            mMuteUserId = savedInstanceState.getString("mute_user_id");
            mMuteUserServiceName = savedInstanceState.getString("mute_user_service_name");
        }

        // Enable the app icon button shown in the action bar as an up action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEmptyView = (TextView) findViewById(R.id.emptyview);

        // Starts with no cursor; flags 0 registers no content observer, so new rows arrive only
        // through the loader's new cursor.
        mAdapter = new MutesAdapter(this, null, 0);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setAdapter(mAdapter);
        mGridView.setEmptyView(mEmptyView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only cells built by newView carry an ItemHolder tag, so other views are ignored.
                Object tag = view.getTag();
                if (tag instanceof ItemHolder)
                {
                    ItemHolder holder = (ItemHolder) tag;
                    mMuteUserId = holder.id;
                    mMuteUserServiceName = holder.serviceName;

                    // Opened with false; onDialogPositiveClick deletes the mute only when its mute
                    // argument is false.
                    MuteUserDialogFragment newFragment = MuteUserDialogFragment.newInstance(false);
                    newFragment.show(getSupportFragmentManager(), "mute_user_dialog");
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(
            R.color.swipe_refresh_layout_color1,
            R.color.swipe_refresh_layout_color2,
            R.color.swipe_refresh_layout_color3,
            R.color.swipe_refresh_layout_color4
        );

        // Registered until onDestroy, so a request that ends while the screen is paused still
        // stops the spinner.
        LocalBroadcastManager.getInstance(this).registerReceiver
        (
            mGetMutesDoneReceiver,
            new IntentFilter("starlike_get_mutes_done")
        );

        String starlikeToken = Utils.getStarlikeAccessToken(this);
        // Without a token, no request is sent and the spinner never starts.
        if (!TextUtils.isEmpty(starlikeToken))
        {
            mSwipeLayout.setRefreshing(true);
            Utils.callGetMutes(this, starlikeToken); // refresh the data
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that a dialog restored after recreation still acts on the same user.
        outState.putString("mute_user_id", mMuteUserId);
        outState.putString("mute_user_service_name", mMuteUserServiceName);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> loader = null;

        switch (id)
        {
            // Only id 0 is handled; any other id gets a null loader.
            case 0:
                // Null selection, arguments and sort order select every mute row, in the
                // provider's default order.
                loader =
                        new CursorLoader(this, 
                                     StarlikeContract.Mute.CONTENT_URI,
                                     StarlikeContract.Mute.FULL_PROJECTION,
                                     null,
                                     null,
                                     null
                         );
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            case 0:
               // swapCursor does not close the old cursor, which stays owned by the loader that
               // closes it.
               mAdapter.swapCursor(data);
               break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        switch (loader.getId())
        {
            case 0:
               // Drops the cursor before the loader closes it, so the adapter never reads a closed
               // cursor.
               mAdapter.swapCursor(null);
               break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // restartLoader discards any earlier load and queries again, so each return to the screen
        // reads fresh rows.
        reloadData();

        MetricsHelper.trackPageView("PAGEVIEW: Mute Users View");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetMutesDoneReceiver);
    }

    private void reloadData()
    {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, boolean mute)
    {
        String starLikeAccessToken = Utils.getStarlikeAccessToken(this);
        // Deletes only when mute is false and a token exists; the stored user is cleared either
        // way, so a later dialog cannot reuse an old pick.
        if (!TextUtils.isEmpty(starLikeAccessToken) && !mute)
            Utils.callDeleteMute(this, starLikeAccessToken, mMuteUserServiceName, mMuteUserId);

        mMuteUserId = null;
        mMuteUserServiceName = null;
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
        mMuteUserId = null;
        mMuteUserServiceName = null;
    }

    @Override
    public void onRefresh()
    {
        // Without a token, the spinner started by the pull gesture is turned off at once, since no
        // fetch is started to end it.
        String starlikeToken = Utils.getStarlikeAccessToken(this);
        if (!TextUtils.isEmpty(starlikeToken))
            Utils.callGetMutes(this, starlikeToken);
        else
            mSwipeLayout.setRefreshing(false);
    }

    static class MutesAdapter extends CursorAdapter
    {
        public MutesAdapter(Context context, Cursor c, int flags)
        {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // Either guard leaves the cell as it was.
            if (view == null || cursor == null)
                return;

            ItemHolder holder = (ItemHolder) view.getTag();

            if (holder == null)
                return;

            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so
            // FULL_PROJECTION must include id, service_type, display_name and screen_name.
            holder.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            holder.serviceName = cursor.getString(cursor.getColumnIndexOrThrow("service_type"));
            holder.displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            holder.screenName = cursor.getString(cursor.getColumnIndexOrThrow("screen_name"));

            // Shows the display name, falling back to the screen name when the display name is
            // null or empty.
            if (!TextUtils.isEmpty(holder.displayName))
                holder.userName.setText(holder.displayName);
            else
                holder.userName.setText(holder.screenName);

            // Checked in order, and the first match wins; Google and YouTube services share the
            // youtube drawable, and with no match the icon is not set here.
            if (Utils.isFacebookService(holder.serviceName))
                holder.serviceIcon.setImageResource(R.drawable.facebook);
            else if (Utils.isGoogleService(holder.serviceName))
                holder.serviceIcon.setImageResource(R.drawable.youtube);
            else if (Utils.isLinkedinService(holder.serviceName))
                holder.serviceIcon.setImageResource(R.drawable.linkedin);
            else if (Utils.isTwitterService(holder.serviceName))
                holder.serviceIcon.setImageResource(R.drawable.twitter);
            else if (Utils.isYoutubeService(holder.serviceName))
                holder.serviceIcon.setImageResource(R.drawable.youtube);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View view =
                LayoutInflater.from(context).inflate(R.layout.muted_user_item, parent, false);

            // The holder looks up the child views once here; bindView only fills in values.
            ItemHolder holder = new ItemHolder(view);
            view.setTag(holder);

            return view;
        }
    }

    /**
     * Holds a cell's row values, read back by the grid's click listener, along with the cell's two
     * child views.
     */
    static class ItemHolder
    {
        String id;
        String displayName;
        String screenName;
        String serviceName;
        TextView userName;
        ImageView serviceIcon;

        ItemHolder(View view)
        {
            // With a null view, both view fields stay null.
            if (view != null)
            {
                serviceIcon = (ImageView) view.findViewById(R.id.service_icon);
                userName = (TextView) view.findViewById(R.id.user_name);
            }
        }
    }
}
