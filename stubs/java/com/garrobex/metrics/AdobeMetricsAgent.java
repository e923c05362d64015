// Stand-in for the Adobe metrics agent: records and logs what it receives, marked with its channel
// and debug mode.
package com.garrobex.metrics;

import android.content.Context;

public class AdobeMetricsAgent extends AOLMetrics.AOLMetricsAgent {

	private final String mChannel;
	private boolean mDebug;

	public AdobeMetricsAgent(Context context, String channel) {
		mChannel = channel;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	@Override
	void record(String line) {
		super.record("[" + mChannel + (mDebug ? " debug] " : "] ") + line);
	}
}
