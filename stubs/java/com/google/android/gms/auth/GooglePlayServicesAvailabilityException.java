// Stand-in for Google auth's "Play services unavailable" failure, with the intent that fixes it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
