// Stand-in for Twitter's sign-in page: signs in the screen name given in the "screen_name" extra
// (else "twitter_user"), makes a token and secret for it and returns them with RESULT_OK.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class OAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String screenName = getIntent().getStringExtra("screen_name");
		if (TextUtils.isEmpty(screenName)) {
			screenName = "twitter_user";
		}
		setResult(RESULT_OK, new Intent()
				.putExtra("tk", "tk-" + screenName + "-" + UUID.randomUUID())
				.putExtra("ts", "ts-" + screenName + "-" + UUID.randomUUID())
				.putExtra("screen_name", screenName)
				.putExtra("user_id", String.valueOf(screenName.hashCode() & 0x7fffffff)));
		finish();
	}
}
