/*
 * Lets the user link or unlink a Google account for the YouTube service from a tile on the
 * services screen. A tap either removes the service or starts sign-in through a GoogleApiClient
 * that connects in onStart and disconnects in onStop. Connection failures are resolved through the
 * hosting activity, and handleOnSignin takes the outcome and reconnects. Once connected after a
 * tap, GetTokenTask fetches a one-time server auth code, saves it in shared preferences and passes
 * it to StarlikeApiService. A local broadcast about an invalid code, or an unlink, clears the
 * saved code from preferences and from GoogleAuthUtil's cache through ClearTokenTask.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class YoutubeServiceFragment extends ServiceItemFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the recovery screen started from GetTokenTask; onActivityResult matches on
     * it to retry or give up.
     */
    private static final int AUTH_CODE_REQUEST_CODE = 2;

    /**
     * Set when a tap asks to sign in, so that onConnected and onConnectionFailed know to act.
     * Cleared once a token fetch is started or the sign-in result is not OK.
     */
    private boolean mSignInClicked;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failure reported by onConnectionFailed. While it is non-null, the next tap resolves it
     * instead of fetching a token. handleOnSignin clears it.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True while a resolution screen is showing, so failures reported meanwhile neither replace
     * mConnectionResult nor start a second resolution.
     */
    private boolean mIntentInProgress;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused are not received.
     */
    private BroadcastReceiver mInvalidOneTimeAuthorizationCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearOneTimeAuthCode(context);
            updateUiOnRemoved();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance; onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .addScope(new Scope("https://www.googleapis.com/auth/youtube.readonly"))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mLogoView.setImageResource(R.drawable.youtube);
        mServiceNameView.setText(R.string.youtube_service_display_name);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the tile view is disabled.
                if (YoutubeServiceFragment.this.getView().isEnabled()) {
                    updateUiOnProgress();
                    ServicesActivity servicesActivity = (ServicesActivity) getActivity();
                    // Already linked: the tap unlinks by clearing the saved code, asking the
                    // server to delete the GOOGLE service and marking YouTube as not added
                    // locally.
                    if (servicesActivity.isGoogleAdded()) {
                        clearOneTimeAuthCode(getActivity());
                        String starlikeAccessToken = Utils.getStarlikeAccessToken(servicesActivity);
                        Utils.callDeleteService(servicesActivity, starlikeAccessToken, "GOOGLE");
                        Utils.setServiceAdded(getActivity(), Const.Services.SERVICE_YOUTUBE, false);
                        updateUiOnRemoved();

                        MetricsHelper.trackEvent("EVENT: Youtube Removed");
                    } else {
                        // A tap while the client is still connecting does nothing beyond showing
                        // progress.
                        if (!mGoogleApiClient.isConnecting()) {
                            mSignInClicked = true;
                            // With a stored failure the tap resolves it; without one the token is
                            // fetched at once.
                            if (mConnectionResult != null) {
                                resolveSignInError();
                            } else {
                                // This fetch answers the tap, so a later connect must not
                                // fetch again.
                                mSignInClicked = false;
                                new GetTokenTask(getActivity()).execute();
                            }
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * startResolutionForResult is given the activity, so the result for RC_GOOGLE_SIGN_IN reaches the
     * hosting activity's onActivityResult, not this fragment's.
     */
    private void resolveSignInError() {
        // Does nothing for a failure that has no resolution.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                // Set before the resolution starts so that onConnectionFailed ignores failures
                // until handleOnSignin resets it.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(getActivity(), ServicesActivity.RC_GOOGLE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Connections made by onStart without a tap do not fetch a token.
        if (mSignInClicked) {
            new GetTokenTask(getActivity()).execute();
            mSignInClicked = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // New results are dropped while a resolution is showing.
        if (!mIntentInProgress) {
            mConnectionResult = result;
            // Resolves at once only if a tap is waiting; otherwise the result is kept for the next
            // tap.
            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    /**
     * resultCode is RESULT_OK, the user has performed all the steps required
     */
    public void handleOnSignin(int resultCode) {
        // A cancelled or failed sign-in drops the pending tap and shows the tile as removed.
        if (resultCode != Activity.RESULT_OK) {
            mSignInClicked = false;
            updateUiOnRemoved();
        }

        // call this even when resultCode == RESULT_OK
        mConnectionResult = null;
        mIntentInProgress = false;
        // After RESULT_OK, reconnecting lets onConnected find mSignInClicked still set and start
        // the token fetch.
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the recovery screen from GetTokenTask: OK retries the fetch and cancel shows
        // the tile as removed. Other result codes change nothing.
        if (AUTH_CODE_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                new GetTokenTask(getActivity()).execute();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                updateUiOnRemoved();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mInvalidOneTimeAuthorizationCodeReceiver,
                new IntentFilter("starlike_invalid_one_time_authorization_code"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInvalidOneTimeAuthorizationCodeReceiver);
    }

    /**
     * Fetches a one-time server auth code for the signed-in account off the main thread, then
     * routes it to StarlikeApiService.
     */
    private class GetTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Set when a recovery screen was started; onPostExecute then does nothing and
         * onActivityResult decides what follows.
         */
        private boolean mHasPendingActivityResult;
        private Context mContext;

        GetTokenTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            Bundle appActivities = new Bundle();
            // Scope string of the form oauth2:server:client_id:<id>:api_scope:<scopes>, which asks
            // GoogleAuthUtil for a code a server can exchange rather than an access token.
            String scopesFormat = "oauth2:server:client_id:%s:api_scope:%s %s";
            String scopes = String.format(
                    scopesFormat,
                    "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",
                    "https://www.googleapis.com/auth/plus.login",
                    "https://www.googleapis.com/auth/youtube.readonly");
            String code = null;
            // Every failure except the recoverable one returns null, and onPostExecute shows that
            // as removed.
            try {
                code = GoogleAuthUtil.getToken(
                        mContext,
                        Plus.AccountApi.getAccountName(mGoogleApiClient),
                        scopes,
                        appActivities);
            } catch (IOException iox) {
                return code;
            } catch (UserRecoverableAuthException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), AUTH_CODE_REQUEST_CODE);
                mHasPendingActivityResult = true;
                return null;
            } catch (GoogleAuthException fatalException) {
                return code;
            } catch (Exception ex) {
                return code;
            }

            // The code is saved so that clearOneTimeAuthCode can later find and clear it.
            if (code != null) {
                SharedPreferences settings = mContext.getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("starlike_prefs_google_one_time_auth_code", code);
                editor.commit();
            }

            return code;
        }

        @Override
        protected void onPostExecute(String code) {
            super.onPostExecute(code);
            if (!mHasPendingActivityResult) {
                if (code != null) {
                    String starlikeAccessToken = Utils.getStarlikeAccessToken(mContext);
                    // Without a stored Starlike token the service gets action 2 with the code
                    // alone; with one it gets action 3 with both the token and the code.
                    if (TextUtils.isEmpty(starlikeAccessToken)) {
                        // need a access token
                        Intent exchangeTokenIntent = new Intent(mContext, StarlikeApiService.class);
                        exchangeTokenIntent.putExtra("action", 2);
                        exchangeTokenIntent.putExtra("starlike_service_name", "GOOGLE");
                        exchangeTokenIntent.putExtra("google_one_time_authorization_code", code);
                        mContext.startService(exchangeTokenIntent);
                    } else {
                        // already has a access token
                        Intent addServiceIntent = new Intent(mContext, StarlikeApiService.class);
                        addServiceIntent.putExtra("action", 3);
                        addServiceIntent.putExtra("starlike_access_token", starlikeAccessToken);
                        addServiceIntent.putExtra("starlike_service_name", "GOOGLE");
                        addServiceIntent.putExtra("google_one_time_authorization_code", code);
                        mContext.startService(addServiceIntent);
                    }

                    MetricsHelper.trackEvent("EVENT: Youtube Authenticated");
                } else {
                    updateUiOnRemoved();
                }
            }
        }
    }

    /**
     * Clears one saved code from GoogleAuthUtil's cache off the main thread. Returns false if
     * clearToken throws any of the three caught exceptions.
     */
    private class ClearTokenTask extends AsyncTask<String, Void, Boolean> {

        private Context mContext;

        ClearTokenTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean succeeded = true;
            String token = params[0];
            try {
                GoogleAuthUtil.clearToken(mContext, token);
            } catch (GooglePlayServicesAvailabilityException playEx) {
                succeeded = false;
            } catch (GoogleAuthException authEx) {
                succeeded = false;
            } catch (IOException ioEx) {
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
        }
    }

    /**
     * Reads the preferences of the attached activity, so it needs the fragment to be attached;
     * context is only used by the clearing task.
     */
    private void clearOneTimeAuthCode(Context context) {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "starlike_prefs", Context.MODE_PRIVATE);

        if (prefs != null) {
            String oneTimeAuthCode = prefs.getString(
                    "starlike_prefs_google_one_time_auth_code", null);

            // With no saved code nothing happens. Otherwise the cache clear is started and the
            // saved key is removed without waiting for it.
            if (oneTimeAuthCode != null) {
                new ClearTokenTask(context).execute(oneTimeAuthCode);

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("starlike_prefs_google_one_time_auth_code");
                editor.commit();
            }
        }
    }
}
