/*
 * Shows the four service rows (Facebook, LinkedIn, Twitter, YouTube) and keeps a connected flag
 * and user name for each. When an access token is stored, onCreate calls Utils.callGetServices. A
 * local "starlike_services_updated" broadcast fills the flags and refreshes the rows through
 * updateServicesList, and a "starlike_invalid_access_token" broadcast clears them all. Both
 * receivers are registered in onResume and unregistered in onPause, so broadcasts sent while the
 * activity is paused are missed. Preferences in "starlike_prefs" record whether the profile-name
 * button has been shown and whether the app has launched before.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.starlike.Const;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.ui.BaseActivity;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class ServicesActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; Twitter's own request code is checked separately
     * in onActivityResult.
     */
    public static final int RC_GOOGLE_SIGN_IN = 1;

    public static final int RC_UPDATE_PROFILE_NAME = 2;

    /**
     * A result code from UpdateProfileActivity, not a request code, so sharing the value 1 with
     * RC_GOOGLE_SIGN_IN causes no clash.
     */
    public static final int UPDATE_PROFILE_USERNAME_NOT_REGISTERED_CODE = 1;

    private SharedPreferences mPrefs;

    private FacebookServiceFragment mFacebookFragment;

    private TwitterServiceFragment mTwitterFragment;

    private LinkedinServiceFragment mLinkedinFragment;

    private YoutubeServiceFragment mYoutubeFragment;

    /**
     * Written only by the two broadcast receivers and read by the isXAdded getters and
     * updateServicesList.
     */
    private boolean mFacebookServiceAdded;
    private String mFacebookServiceUserName;

    private boolean mLinkedinServiceAdded;
    private String mLinkedinServiceUserName;

    private boolean mTwitterServiceAdded;
    private String mTwitterServiceUserName;

    private boolean mGoogleServiceAdded;
    private String mGoogleServiceUserName;

    private Button mUpdateProfileNameButton;

    private TextView mHeaderTextView;

    private TextView mSubHeaderTextView;

    private RelativeLayout parentLayout;

    /**
     * Stays false until onResume reads it from preferences, and is re-read on every resume.
     */
    boolean hasRegisteredUsername = false;

    private BroadcastReceiver mServicesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Missing extras fall back to false and null, so a service absent from the
                // broadcast counts as not added.
                mFacebookServiceAdded = intent.getBooleanExtra("starlike_extra_facebook_added_key", false);
                mFacebookServiceUserName = intent.getStringExtra("starlike_extra_facebook_user_name_key");

                mGoogleServiceAdded = intent.getBooleanExtra("starlike_extra_google_added_key", false);
                mGoogleServiceUserName = intent.getStringExtra("starlike_extra_google_user_name_key");

                mLinkedinServiceAdded = intent.getBooleanExtra("starlike_extra_linkedin_added_key", false);
                mLinkedinServiceUserName = intent.getStringExtra("starlike_extra_linkedin_user_name_key");

                mTwitterServiceAdded = intent.getBooleanExtra("starlike_extra_twitter_added_key", false);
                mTwitterServiceUserName = intent.getStringExtra("starlike_extra_twitter_user_name_key");
            }

            // numOfServicesAdded also updates mServiceConnectedCount, which
            // setHasShownProfileButtonOnce needs above zero before it will write the preference.
            MetricsHelper.trackEvent("EVENT: Number of Services Connected", Integer.toString(numOfServicesAdded()));

            updateServicesList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        mHeaderTextView = (TextView) findViewById(R.id.get_started_header);
        mSubHeaderTextView = (TextView) findViewById(R.id.get_started_subheader);

        if (getIntent() != null) {
            String launchFrom = getIntent().getStringExtra("starlike_extra_service_screen_launch_from");
            // The onboarding look is chosen only when the extra matches the onboarding resource
            // string, ignoring case; a missing or different value gets the normal action-bar look.
            if (launchFrom != null && getString(R.string.service_screen_launch_screen_onboarding).equalsIgnoreCase(launchFrom)) {
                getSupportActionBar().hide();
                parentLayout.setBackgroundResource(R.drawable.start_dark_img);
                mHeaderTextView.setVisibility(View.VISIBLE);
                mSubHeaderTextView.setVisibility(View.VISIBLE);

            } else {
                getSupportActionBar().show();
                parentLayout.setBackgroundResource(R.color.window_background_color);
                mHeaderTextView.setVisibility(View.GONE);
                mSubHeaderTextView.setVisibility(View.GONE);
            }
        }
        mPrefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);

        // These may be null if the layout lacks a fragment, which is why updateServicesList checks
        // each one.
        mFacebookFragment = (FacebookServiceFragment)getSupportFragmentManager().findFragmentById(R.id.facebook_service_fragment);
        mLinkedinFragment = (LinkedinServiceFragment)getSupportFragmentManager().findFragmentById(R.id.linkedin_service_fragment);
        mTwitterFragment = (TwitterServiceFragment)getSupportFragmentManager().findFragmentById(R.id.twitter_service_fragment);
        mYoutubeFragment = (YoutubeServiceFragment)getSupportFragmentManager().findFragmentById(R.id.youtube_service_fragment);

        mUpdateProfileNameButton = (Button) findViewById(R.id.update_profile_name_button);

        mUpdateProfileNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "button shown" flag is recorded only for users with a registered name.
                if (hasRegisteredUsername) {
                    setHasShownProfileButtonOnce(true);
                }
                Intent intent = new Intent(ServicesActivity.this, UpdateProfileActivity.class);
                intent.putExtra("starlike_extra_update_profile_launch_from", getString(R.string.update_profile_launch_screen_onboarding));

                // The result is handled under RC_UPDATE_PROFILE_NAME in onActivityResult.
                startActivityForResult(intent, RC_UPDATE_PROFILE_NAME);
            }
        });

        String starlikeToken = Utils.getStarlikeAccessToken(this);
        if (!TextUtils.isEmpty(starlikeToken)) {

            Utils.callGetServices(this, starlikeToken);
        } else {

            // With no token nothing is requested and no services broadcast is expected here, so
            // the spinner is hidden right away and the rows keep their layout defaults.
            findViewById(R.id.accounts_info_loading_progressbar).setVisibility(View.GONE);
            findViewById(R.id.account_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation records the same flag as back but sets no result.
                if (hasRegisteredUsername) {
                    setHasShownProfileButtonOnce(true);
                }
                finish();
                break;


            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MetricsHelper.trackPageView("PAGEVIEW: Add/Remove Services View");

        String starlikeToken = Utils.getStarlikeAccessToken(this);

        SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
        if (prefs != null) {
            hasRegisteredUsername = prefs.getBoolean("starlike_prefs_has_registered_username", false);
        }

        // A stored token together with a registered name marks the app as launched before.
        if (!TextUtils.isEmpty(starlikeToken) && hasRegisteredUsername) {
            setHashLaunchedHelper(true);
        }

        // Only hides the button; updateServicesList is the place that makes it visible again while
        // the flag is false.
        if (mPrefs.getBoolean("starlike_prefs_has_shown_profile_button_once", false)) {
            mUpdateProfileNameButton.setVisibility(View.GONE);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mServicesUpdatedReceiver, new IntentFilter("starlike_services_updated"));

        // Registered on every resume and unregistered in onPause, so each registration is matched.
        LocalBroadcastManager.getInstance(ServicesActivity.this).registerReceiver(mInvalidStarlikeTokenReceiver, new IntentFilter("starlike_invalid_access_token"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServicesUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInvalidStarlikeTokenReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already started finishing when this flag and the result are
        // written.
        if (hasRegisteredUsername) {
            setHasShownProfileButtonOnce(true);
        }
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);

    }

    /**
     * Clears every flag and name and tracks zero connected services. numOfServicesAdded is not
     * called here, so mServiceConnectedCount keeps its last value.
     */
    private BroadcastReceiver mInvalidStarlikeTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFacebookServiceAdded = false;
            mFacebookServiceUserName = null;

            mGoogleServiceAdded = false;
            mGoogleServiceUserName = null;

            mLinkedinServiceAdded = false;
            mLinkedinServiceUserName = null;

            mTwitterServiceAdded = false;
            mTwitterServiceUserName = null;

            updateServicesList();
            MetricsHelper.trackEvent("EVENT: Number of Services Connected", Integer.toString(0));
        }
    };

    /**
     * Each of the four fragment rows is updated; the YouTube row shows the Google state.
     */
    private void updateServicesList() {

        // A missing row fragment is skipped instead of throwing.
        if (mFacebookFragment != null) {
            if (mFacebookServiceAdded) {
                mFacebookFragment.updateUiOnAdded(mFacebookServiceUserName);
            } else {
                mFacebookFragment.updateUiOnRemoved();
            }

        }

        if (mLinkedinFragment != null) {
            if (mLinkedinServiceAdded) {
                mLinkedinFragment.updateUiOnAdded(mLinkedinServiceUserName);
            } else {
                mLinkedinFragment.updateUiOnRemoved();
            }

        }

        if (mTwitterFragment != null) {
            if (mTwitterServiceAdded) {
                mTwitterFragment.updateUiOnAdded(mTwitterServiceUserName);
            } else {
                mTwitterFragment.updateUiOnRemoved();
            }
        }

        if (mYoutubeFragment != null) {
            if (mGoogleServiceAdded) {
                mYoutubeFragment.updateUiOnAdded(mGoogleServiceUserName);
            } else {
                mYoutubeFragment.updateUiOnRemoved();
            }
        }

        // The loading spinner is hidden whatever the services state, so an invalid-token broadcast
        // also ends loading.
        findViewById(R.id.accounts_info_loading_progressbar).setVisibility(View.GONE);
        findViewById(R.id.account_container).setVisibility(View.VISIBLE);

        // User is signed in. Show the button to change the name.
        if (!TextUtils.isEmpty(Utils.getStarlikeAccessToken(this))) {

            // only show button if user hasn't touched it once yet
            if (!mPrefs.getBoolean("starlike_prefs_has_shown_profile_button_once", false))
                findViewById(R.id.update_profile_name_button).setVisibility(View.VISIBLE);
        }
    }

    public boolean isFacebookAdded() {
        return mFacebookServiceAdded;
    }

    public boolean isGoogleAdded() {
        return mGoogleServiceAdded;
    }

    public boolean isLinkedinAdded() {
        return mLinkedinServiceAdded;
    }

    public boolean isTwitterAdded() {
        return mTwitterServiceAdded;
    }

    /**
     * Maps a service type to its flag; SERVICE_YOUTUBE reads the Google flag, any other value
     * gives false, and a null type throws on the switch.
     */
    public boolean isServiceAdded(Const.Services serviceType) {
        boolean added;
        switch (serviceType) {

            case SERVICE_FACEBOOK:
                added = isFacebookAdded();
                break;
            case SERVICE_LINKEDIN:
                added = isLinkedinAdded();
                break;
            case SERVICE_TWITTER:
                added = isTwitterAdded();
                break;
            case SERVICE_YOUTUBE:
                added = isGoogleAdded();
                break;
            default:
                added = false;
                break;
        }

        return added;
    }

    /**
     * Recounts from zero on each call, so it never adds to an older total. For example, with
     * Facebook and Google added and the others not, the result is 2.
     */
    private int numOfServicesAdded(){

        mServiceConnectedCount = 0;
        if (isFacebookAdded()) {
            mServiceConnectedCount++;
        }
        if (isTwitterAdded()) {
            mServiceConnectedCount++;
        }
        if (isLinkedinAdded()) {
            mServiceConnectedCount++;
        }
        if (isGoogleAdded()) {
            mServiceConnectedCount++;
        }

        return mServiceConnectedCount;
    }

    /**
     * Shared by numOfServicesAdded and setHasShownProfileButtonOnce; it stays 0 until the first
     * services broadcast arrives.
     */
    int mServiceConnectedCount = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A Google sign-in result is accepted but ignored.
        if (RC_GOOGLE_SIGN_IN == requestCode) {

            // Nothing to do for Google sign-in.

        } else if (RC_UPDATE_PROFILE_NAME == requestCode) {
            // Only result code 1 clears both flags and keeps the screen open. Any other code,
            // including RESULT_OK (-1) and RESULT_CANCELED (0), sets both flags and closes the
            // activity.
            if (resultCode == UPDATE_PROFILE_USERNAME_NOT_REGISTERED_CODE) {
                setHashLaunchedHelper(false);
                setHasShownProfileButtonOnce(false);
            } else {
                setHashLaunchedHelper(true);
                setHasShownProfileButtonOnce(true);
                finish();
            }

        } else if (mTwitterFragment != null) {

            // Any other request code goes to Twitter only when it matches the auth client's code.
            // The client consumes the result first, then the fragment handles the sign-in.
            TwitterAuthClient authClient = mTwitterFragment.getAuthClient();

            if (authClient != null && authClient.getRequestCode() == requestCode) {
                authClient.onActivityResult(requestCode, resultCode, data);
                mTwitterFragment.handleOnSignin(resultCode, data);
            }
        }
    }

    private void setHasShownProfileButtonOnce(boolean hasShownProfileButton) {

        //there is at least one account active
        if (mServiceConnectedCount > 0) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("starlike_prefs_has_shown_profile_button_once", hasShownProfileButton);
            // commit writes synchronously, so onResume on a later screen reads the new value.
            editor.commit();
        }
    }

    private void setHashLaunchedHelper(boolean hasLaunched) {

        // Fetches the same "starlike_prefs" file that mPrefs uses, just looked up again here.
        SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("starlike_prefs_has_launched_before", hasLaunched);
        editor.commit();
    }
}
