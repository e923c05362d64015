// Stand-in for the Twitter kit's session: the signed-in user's token, secret, id and screen name.
package com.twitter.sdk.android.core;

public class TwitterSession {

	public final String authToken;
	public final String authSecret;
	public final String userId;
	public final String userName;

	public TwitterSession(String authToken, String authSecret, String userId, String userName) {
		this.authToken = authToken;
		this.authSecret = authSecret;
		this.userId = userId;
		this.userName = userName;
	}
}
