/*
 * Turns the feed text into a list of App values, in feed order, in the constructor. The whole
 * parse happens there, so a handler only exists once every entry has been read.
 */
package com.garrobex.mobile.core.moreapps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the feed text: {"apps":[{"name", "description", "iconUrl", "storeUrl", "packageName"}]}.
 */
public class AppFeedHanlder {
    private final ArrayList<App> appList = new ArrayList<App>();

    public AppFeedHanlder(String feed) throws JSONException {
        // A body that is not a JSON object, or that has no "apps" array, throws JSONException
        // here.
        JSONArray apps = new JSONObject(feed).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // optString gives "" for a missing key, so an entry lacking a field still becomes an
            // App.
            appList.add(new App(app.optString("name"), app.optString("description"),
                    app.optString("iconUrl"), app.optString("storeUrl"), app.optString("packageName")));
        }
    }

    public ArrayList<App> getAppList() {
        return appList;
    }
}
