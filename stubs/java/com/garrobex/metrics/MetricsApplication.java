// Stand-in for the maker's metrics application: hands every lifecycle call, page view and event
// to the agents set with setAgents; nothing is sent.
package com.garrobex.metrics;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MetricsApplication extends Application {

	private static List<AOLMetrics.AOLMetricsAgent> sAgents = new ArrayList<AOLMetrics.AOLMetricsAgent>();

	public static void setAgents(List<AOLMetrics.AOLMetricsAgent> agents) {
		sAgents = agents;
	}

	public static List<AOLMetrics.AOLMetricsAgent> getAgents() {
		return sAgents;
	}

	public static void init() {
		send("init");
	}

	public static void start(Activity activity) {
		send("start " + activity.getClass().getSimpleName());
	}

	public static void stop(Activity activity) {
		send("stop " + activity.getClass().getSimpleName());
	}

	public static void resume() {
		send("resume");
	}

	public static void pause() {
		send("pause");
	}

	public static void pageview(String pageName, Hashtable<String, String> params) {
		send("pageview " + pageName + " " + params);
	}

	public static void event(String eventName, Hashtable<String, String> params) {
		send("event " + eventName + " " + params);
	}

	private static void send(String line) {
		for (AOLMetrics.AOLMetricsAgent agent : sAgents) {
			agent.record(line);
		}
	}
}
