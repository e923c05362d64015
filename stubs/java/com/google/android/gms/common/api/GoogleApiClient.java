// Stand-in for the Google Play services client: connect() always connects, reporting onConnected
// later on the main looper as the real client does; the APIs and scopes it was built with are kept.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks.add(callbacks);
			return this;
		}

		// Connecting never fails here, so the listener is never called.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			mClient.apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			mClient.scopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	public final List<Api> apis = new ArrayList<Api>();
	public final List<Scope> scopes = new ArrayList<Scope>();
	private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	private boolean mConnecting;
	private boolean mConnected;

	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a disconnect() before this ran cancels the attempt
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				mConnected = true;
				for (ConnectionCallbacks callbacks : mCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
