// Stand-in for the maker's push service: its Receiver hands a received push message to the
// enclosing service class, which passes it to onMessage.
package com.garrobex.push.sdk;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SimplePushService extends IntentService {

	public static class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			context.startService(new Intent(context, getClass().getEnclosingClass()).putExtras(intent));
		}
	}

	public SimplePushService() {
		super("SimplePushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(intent);
	}

	protected void onMessage(Intent intent) {
		Log.i("SimplePushService", "message " + intent.getExtras());
	}
}
