// Stand-in for the Comscore metrics agent: records and logs what it receives.
package com.garrobex.metrics;

import android.content.Context;

public class ComscoreMetricsAgent extends AOLMetrics.AOLMetricsAgent {

	public ComscoreMetricsAgent(Context context) {
	}
}
