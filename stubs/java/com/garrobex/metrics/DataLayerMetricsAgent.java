// Stand-in for the maker's data-layer metrics agent: records and logs what it receives.
package com.garrobex.metrics;

import android.content.Context;

public class DataLayerMetricsAgent extends AOLMetrics.AOLMetricsAgent {

	public DataLayerMetricsAgent(Context context) {
	}
}
