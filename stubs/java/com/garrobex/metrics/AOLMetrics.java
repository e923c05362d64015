// Stand-in for the maker's metrics core: the agent type, whose instances keep every call they
// receive in a list a run can read and log it; nothing is sent.
package com.garrobex.metrics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AOLMetrics {

	public abstract static class AOLMetricsAgent {

		public final List<String> received = new ArrayList<String>();

		void record(String line) {
			received.add(line);
			Log.i(getClass().getSimpleName(), line);
		}
	}
}
