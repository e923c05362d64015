// Stand-in for the Twitter kit's sign-in client: starts OAuthActivity for a result and turns that
// result into a session for the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

	private static final int REQUEST_CODE = 140;

	private Callback<TwitterSession> mCallback;

	/**
	 * Unlike the Twitter kit, which rejects a null activity or callback, this stub checks neither
	 * and always opens OAuthActivity.
	 */
	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		mCallback = callback;
		activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
	}

	public int getRequestCode() {
		return REQUEST_CODE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || mCallback == null) {
			return;
		}
		Callback<TwitterSession> callback = mCallback;
		mCallback = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			callback.success(new Result<TwitterSession>(new TwitterSession(data.getStringExtra("tk"),
					data.getStringExtra("ts"), data.getStringExtra("user_id"),
					data.getStringExtra("screen_name"))));
		} else {
			callback.failure(new TwitterException("Authorization failed, result code " + resultCode));
		}
	}
}
