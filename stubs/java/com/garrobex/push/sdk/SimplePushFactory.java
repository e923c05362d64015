// Stand-in for the maker's push client factory: one SimplePush per process.
package com.garrobex.push.sdk;

import android.content.Context;

public class SimplePushFactory {

	private static SimplePush sSimplePush;

	public static synchronized SimplePush getSimplePush(Context context) {
		if (sSimplePush == null) {
			sSimplePush = new SimplePush();
		}
		return sSimplePush;
	}
}
