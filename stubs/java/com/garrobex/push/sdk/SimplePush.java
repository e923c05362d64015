// Stand-in for the maker's push client: keeps the registration and the tags where a run can read
// them (isRegistered, getTags) and logs them; no push server is contacted.
package com.garrobex.push.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimplePush {

	private static final String TAG = "SimplePush";

	private boolean mSandbox;
	private boolean mRegistered;
	private List<String> mTags = new ArrayList<String>();

	SimplePush() {
	}

	public void forceSandbox(boolean sandbox) {
		mSandbox = sandbox;
	}

	public void register() {
		mRegistered = true;
		Log.i(TAG, "registered with the " + (mSandbox ? "sandbox" : "production") + " push server");
	}

	/** null clears the tags. */
	public void setTags(List<String> tags) {
		mTags = tags == null ? new ArrayList<String>() : new ArrayList<String>(tags);
		Log.i(TAG, "tags " + mTags);
	}

	public boolean isRegistered() {
		return mRegistered;
	}

	public List<String> getTags() {
		return mTags;
	}
}
