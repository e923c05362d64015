// Stand-in for Google auth tokens: getToken issues a one-time code made from the account and the
// scope (kept in issuedCodes), clearToken forgets it; nothing leaves the device.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleAuthUtil {

	public static final Set<String> issuedCodes = Collections.synchronizedSet(new HashSet<String>());

	public static String getToken(Context context, String account, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		if (TextUtils.isEmpty(account)) {
			throw new GoogleAuthException("BadUsername");
		}
		String code = "code-" + account + "-" + Integer.toHexString(scope.hashCode());
		issuedCodes.add(code);
		return code;
	}

	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
		issuedCodes.remove(token);
	}
}
