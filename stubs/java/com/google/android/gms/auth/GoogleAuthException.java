// Stand-in for Google auth's failure: a token could not be issued or cleared.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
