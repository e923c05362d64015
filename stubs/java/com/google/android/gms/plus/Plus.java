// Stand-in for Google+ sign-in: the Plus API token and the account API, which names the stand-in
// device account (deviceAccount, which a run may change).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

	public static String deviceAccount = "user@example.com";

	public static final Api API = new Api();

	public static final Account AccountApi = new Account();

	public static final class Account {

		public String getAccountName(GoogleApiClient client) {
			return deviceAccount;
		}
	}
}
