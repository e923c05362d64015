/*
 * Sends page views and named events to MetricsApplication, tagging each one with the app's
 * friendly name in a parameter table.
 */
package com.garrobex.mobile.starlike.utils;

import android.text.TextUtils;

import com.garrobex.metrics.MetricsApplication;

import java.util.Hashtable;

public class MetricsHelper {

    public static final String APP_FRIENDLY_NAME_VARIABLE = "amc.appFriendlyName";
    public static final String APP_FRIENDLY_NAME_VALUE = "starlike";

    public static final String INTERACTION_VARIABLE = "amc.interactionName";
    public static final String INTERACTION_DETAILS_VARIABLE = "amc.interactionDetail";

    public static void trackPageView(String pageName) {
        // Empty or null page names are not sent.
        if (!TextUtils.isEmpty(pageName)) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            MetricsApplication.pageview(pageName, params);
        }
    }

    public static void trackEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            // The event name is sent both as the event itself and under the interaction variable.
            params.put(INTERACTION_VARIABLE, eventName);
            MetricsApplication.event(eventName, params);
        }
    }

    public static void trackEvent(String eventName, String eventDetails) {
        if (!TextUtils.isEmpty(eventName)) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            params.put(INTERACTION_VARIABLE, eventName);

            // Details are added only when non-empty, while an empty event name sends nothing at
            // all.
            if (!TextUtils.isEmpty(eventDetails)) {
                params.put(INTERACTION_DETAILS_VARIABLE, eventDetails);
            }
            MetricsApplication.event(eventName, params);
        }
    }
}
