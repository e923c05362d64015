/*
 * Shows one web-login service in the services list, using the name, display text and logo held in
 * the fields, and toggles it on click. An added service is deleted through Utils and marked
 * removed. For a service not yet added, the click opens LoginActivity directly when no Starlike
 * token is stored; otherwise it asks StarlikeApiService for the service's add endpoint. A
 * "starlike_start_web_auth_flow" local broadcast that carries this fragment's service name, and
 * optionally a URL, also opens LoginActivity. When that login returns, a stored Starlike token
 * counts as success and triggers a services refresh; without one the row is reset.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.api.StarlikeApiService;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;

public class WebBasedServiceFragment extends ServiceItemFragment {
	/**
	 * Marks LoginActivity results in onActivityResult; results with any other request code are
	 * passed over.
	 */
	private static final int DO_WEB_LOGIN_REQUEST_CODE = 1;

	/**
	 * onCreateView reads mLogoResource and mServiceDisplayNameResource, and clicks and broadcasts
	 * read mServiceName and mServiceType, so all four must be set before the view is created.
	 */
	protected String mServiceName;
	protected Const.Services mServiceType;
	protected int mServiceDisplayNameResource;
	protected int mLogoResource;

	private BroadcastReceiver mStartWebAuthFlowReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String serviceName = intent.getStringExtra("starlike_extra_service_name");

				// Verify that the service name matches before launching the
				// webview activity.
				if (TextUtils.equals(serviceName, mServiceName)) {
					String url = intent.getStringExtra("starlike_extra_web_auth_url");

					Intent newIntent = new Intent(getActivity(), LoginActivity.class);
					newIntent.putExtra("account_type", mServiceName);
					// Without a URL extra, LoginActivity is started with only the account type.
					if (!TextUtils.isEmpty(url)) {
						newIntent.putExtra("web_auth_url", url);
					}
					startActivityForResult(newIntent, DO_WEB_LOGIN_REQUEST_CODE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mLogoView.setImageResource(mLogoResource);
		mServiceNameView.setText(mServiceDisplayNameResource);

		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (getView().isEnabled()) {
					updateUiOnProgress();

					ServicesActivity servicesActivity = (ServicesActivity) getActivity();
					if (servicesActivity.isServiceAdded(mServiceType)) {
						String starlikeAccessToken = Utils
								.getStarlikeAccessToken(servicesActivity);
						Utils.callDeleteService(servicesActivity,
								starlikeAccessToken, mServiceName);
						Utils.setServiceAdded(getActivity(), mServiceType, false);
						updateUiOnRemoved();

						// Only Facebook and LinkedIn record a removal event; other service names
						// are not tracked.
						if (mServiceName
								.equals(getString(R.string.service_name_facebook))) {
							MetricsHelper.trackEvent("EVENT: Facebook Removed");
						} else if (mServiceName
								.equals(getString(R.string.service_name_linkedin))) {
							MetricsHelper.trackEvent("EVENT: LinkedIn Removed");
						}
					} else {
						// Check if we have starlike access token.
						String starlikeAccessToken = Utils.getStarlikeAccessToken(getActivity());

						// If access token unavailable, launch webview to log in.
						Intent intent = new Intent(servicesActivity, LoginActivity.class);
						intent.putExtra("account_type", mServiceName);
						// With no stored Starlike token the user logs in through LoginActivity
						// directly. Otherwise the request goes through StarlikeApiService and the
						// intent built above is not used.
						if (TextUtils.isEmpty(starlikeAccessToken)) {
							startActivityForResult(intent, DO_WEB_LOGIN_REQUEST_CODE);
						} else { // Query add service endpoint.
							Intent queryAddServiceEndpointIntent = 
									new Intent(getActivity(), StarlikeApiService.class);
							queryAddServiceEndpointIntent.putExtra("action", 4);
							queryAddServiceEndpointIntent.putExtra("starlike_access_token",
									starlikeAccessToken);
							queryAddServiceEndpointIntent.putExtra("starlike_service_name",
									mServiceName);
							getActivity().startService(queryAddServiceEndpointIntent);
						}
					}
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not read; success is judged only by whether a Starlike token is
		// stored once the login screen closes.
		if (DO_WEB_LOGIN_REQUEST_CODE == requestCode) {
			String starlikeToken = Utils.getStarlikeAccessToken(getActivity());
			if (!TextUtils.isEmpty(starlikeToken)) {
				// Requests the service list again with the token that is now stored.
				Utils.callGetServices(getActivity(), starlikeToken);
				if (mServiceName
						.equals(getString(R.string.service_name_facebook))) {
					MetricsHelper.trackEvent("EVENT: Facebook Authenticated");
				} else if (mServiceName
						.equals(getString(R.string.service_name_linkedin))) {
					MetricsHelper.trackEvent("EVENT: LinkedIn Authenticated");
				}
			} else {
				updateUiOnRemoved();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so auth-flow broadcasts sent while the
		// fragment is paused are not received.
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(
						mStartWebAuthFlowReceiver,
						new IntentFilter("starlike_start_web_auth_flow"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mStartWebAuthFlowReceiver);
	}
}
