// Stand-in for the Twitter kit's exception: why a sign-in failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

	public TwitterException(String message) {
		super(message);
	}
}
