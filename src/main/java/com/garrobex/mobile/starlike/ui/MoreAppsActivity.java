/*
 * Shows a list of other apps fetched through MoreAppsManager, each row with a name, an HTML
 * description and a network-loaded icon; tapping a row opens that app's store URL. onCreate binds
 * the ListView and starts a forced fetch. The fetch callback gives the event's app list to a new
 * adapter, which becomes the ListView's adapter. Rows reuse their views through a holder kept as
 * the view tag.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.core.moreapps.App;
import com.garrobex.mobile.core.moreapps.MoreAppsForceGetEvent;
import com.garrobex.mobile.core.moreapps.MoreAppsManager;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.ImageLoaderHelper;
import com.garrobex.mobile.starlike.utils.StarlikeNetworkImageView;

import java.util.ArrayList;

public class MoreAppsActivity extends BaseActivity
{
	private ListView mMoreAppsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_apps);

		mMoreAppsList = (ListView) findViewById(R.id.moreapps_list);

		fetchMoreAppsList();
	}

	private void fetchMoreAppsList() {
		MoreAppsManager.getInstance().forceGetAppList(this, new MoreAppsManager.MoreAppsForceGetEventListener() {
			@Override
			public void onMoreAppsForceGetComplete(MoreAppsForceGetEvent event)
			{

				processMoreAppsList(event);
			}
		});
	}

	private void processMoreAppsList(MoreAppsForceGetEvent event) {
		ArrayList<App> moreApps = event.getAppList();

		// A null or empty list sets no adapter, so on first load the list stays blank.
		if (moreApps != null && !moreApps.isEmpty()) {
			MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(moreApps);
			mMoreAppsList.setAdapter(moreAppsAdapter);
		}
	}

	/**
	 * Caches a row's child views and the URLs of the app bound to it last, so recycled rows skip
	 * findViewById.
	 */
	static class MoreAppsViewHolder
    {
		public TextView appName;
		public TextView appDescription;
		public StarlikeNetworkImageView icon;
		String appUrl = null;
		String appIconUrl = null;
	}


	class MoreAppsAdapter extends BaseAdapter
    {
		private ArrayList<App> mMoreApps = new ArrayList<App>();

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public MoreAppsAdapter(ArrayList<App> moreApps) {
			super();
			mMoreApps = moreApps;
		}

		@Override
		public int getCount() {
			return mMoreApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mMoreApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreAppsViewHolder viewHolder;
			App app = mMoreApps.get(position);

			// A null convertView means there is no row to recycle, so one is inflated and given a
			// new holder; otherwise the holder is read back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MoreAppsActivity.this).inflate(R.layout.more_apps_item, parent, false);

				viewHolder = new MoreAppsViewHolder();
				viewHolder.appName = (TextView) convertView.findViewById(R.id.moreapps_appname);
				viewHolder.appDescription = (TextView) convertView.findViewById(R.id.moreapps_apptext);
				viewHolder.icon = (StarlikeNetworkImageView) convertView.findViewById(R.id.moreapps_appicon);
                convertView.setTag(viewHolder);
			} else {
				viewHolder = (MoreAppsViewHolder) convertView.getTag();
			}

			viewHolder.appUrl = app.getStoreUrl();
			viewHolder.appIconUrl = app.getIconUrl();

            viewHolder.appName.setText(app.getName());
            // The description is parsed as HTML, so its markup shows as styled text rather than
            // raw tags.
            viewHolder.appDescription.setText(Html.fromHtml(app.getDescription()));

            ImageLoader imageLoader = ImageLoaderHelper.getInstance(MoreAppsActivity.this).getImageLoader();

			viewHolder.icon.setImageUrl(viewHolder.appIconUrl, imageLoader);

			// The listener reads appUrl from the holder at click time, so a recycled row opens the
			// store URL of the app bound to it last, not the one it was created for.
			final MoreAppsViewHolder finalViewHolder = viewHolder;
            convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// An ACTION_VIEW intent lets the system pick the app that handles the store
					// link.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalViewHolder.appUrl));
					startActivity(i);
				}
			});

			return convertView;
		}

	}
}
