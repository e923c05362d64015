/*
 * Shows the Twitter entry of the services list and toggles it on click. If Twitter is already
 * added, a click deletes it through Utils and marks it removed; otherwise it starts Twitter
 * authorization with TwitterAuthClient. Sign-in results arrive through handleOnSignin, which reads
 * the token and secret from the result Intent and starts StarlikeApiService, either to obtain a
 * Starlike token or to attach Twitter to the existing profile. A local broadcast about an invalid
 * Twitter token resets the row to its removed state, but only between onResume and onPause.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.app.Activity;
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
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterServiceFragment extends ServiceItemFragment {

	/**
	 * Created in onCreateView, so this field, and getAuthClient, return null until the view has
	 * been created.
	 */
	private TwitterAuthClient mClient;
	/**
	 * Fires on the "starlike_invalid_twitter_token" local broadcast and only resets the row's UI
	 * to the removed state.
	 */
	private BroadcastReceiver mInvalidTwitterTokenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateUiOnRemoved();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mClient = new TwitterAuthClient();
		mLogoView.setImageResource(R.drawable.service_twitter);
		mServiceNameView.setText(R.string.twitter_service_display_name);

		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicks are ignored while the fragment's root view is disabled.
				if (getView().isEnabled()) {
					updateUiOnProgress();

					ServicesActivity servicesActivity = (ServicesActivity) getActivity();
					if (servicesActivity.isTwitterAdded()) {
						String starlikeAccessToken = Utils
								.getStarlikeAccessToken(servicesActivity);
						// The local added flag and the UI are updated right after the delete call,
						// with no check of its outcome.
						Utils.callDeleteService(servicesActivity,
								starlikeAccessToken, "TWITTER");
						Utils.setServiceAdded(getActivity(),
								Const.Services.SERVICE_TWITTER, false);
						updateUiOnRemoved();
						MetricsHelper.trackEvent("EVENT: Twitter Removed");
					} else {
						mClient.authorize(getActivity(),
								new Callback<TwitterSession>() {

									@Override
									public void success(
											Result<TwitterSession> result) {

									}

									@Override
									public void failure(TwitterException e) {
										// A failed authorization returns the row from the progress
										// state to the removed state.
										updateUiOnRemoved();
									}
								});
					}
				}
			}
		});

		return v;
	}
	
	/**
	 * Either calls {@link StarlikeApiService} to exchange twitter token
	 * for Starlike token if we have no Starlike token yet, or calls
	 * {@link StarlikeApiService} to add the service to the user's Starlike
	 * profile.
	 * 
	 * @param token Twitter access token.
	 * @param secret Twitter access token secret.
	 */
	private void onTwitterAuthTokenAvailable(String token, String secret) { 
		String starlikeAccessToken = Utils.getStarlikeAccessToken(getActivity());
		// TextUtils.isEmpty treats null and "" alike, so a preference that was never stored also
		// takes the exchange branch.
		if (TextUtils.isEmpty(starlikeAccessToken)) {
			Intent exchangeTokenIntent = new Intent(getActivity(), StarlikeApiService.class);
			exchangeTokenIntent.putExtra("action", 2);
			exchangeTokenIntent.putExtra("starlike_service_name", "TWITTER");
			exchangeTokenIntent.putExtra("twitter_access_token", token);
			exchangeTokenIntent.putExtra("twitter_access_token_secret",
					secret);
			getActivity().startService(exchangeTokenIntent);
		} else {
			Intent addServiceIntent = new Intent(getActivity(), StarlikeApiService.class);
			addServiceIntent.putExtra("action", 3);
			addServiceIntent.putExtra("starlike_access_token",
					starlikeAccessToken);
			addServiceIntent.putExtra("starlike_service_name", "TWITTER");
			addServiceIntent.putExtra("twitter_access_token", token);
			addServiceIntent.putExtra("twitter_access_token_secret",
					secret);
			getActivity().startService(addServiceIntent);
		}
	}

	/**
	 * Handles the results of twitter login. If OK
	 * (<code>resultCode == Activity.RESULT_OK</code>), retrieves twitter
	 * access token and access token secret from the {@link Intent data} and
	 * calls {@link #onTwitterAuthTokenAvailable(String, String)}.
	 */
	public void handleOnSignin(int resultCode, Intent data) {
		// A null data Intent is handled the same as a non-OK result code, leaving the row shown as
		// removed.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String screenName = data.getStringExtra("screen_name");

			String token = data.getStringExtra("tk");
			String secret = data.getStringExtra("ts");

			onTwitterAuthTokenAvailable(token,secret);
			// The row shows the screen name as added as soon as the request to StarlikeApiService
			// has been started, before any reply from it.
			updateUiOnAdded(screenName);
			
			MetricsHelper.trackEvent("EVENT: Twitter Authenticated");
		} else {
			updateUiOnRemoved();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so invalid-token broadcasts sent while the
		// fragment is paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mInvalidTwitterTokenReceiver, 
				new IntentFilter("starlike_invalid_twitter_token"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mInvalidTwitterTokenReceiver);
	}

	public TwitterAuthClient getAuthClient() {
		return mClient;
	}
}
