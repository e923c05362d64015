/*
 * Downloads the feed text on an AsyncTask worker and builds an AppFeedHanlder from it. The result
 * goes to MoreAppsManager on the main thread as a MoreAppsEvent. Any exception in the fetch or
 * parse becomes a null result, and that null picks the failure event.
 */
package com.garrobex.mobile.core.moreapps;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches and parses the feed off the main thread, then dispatches GET_DATA_SUCCESS with the
 * handler, or GET_DATA_FAILURE when the fetch or the parse fails.
 */
public class GetAppsTransaction {
    public static String FEED_URL = "http://localhost:8990/moreapps";

    public void execute() {
        new AsyncTask<Void, Void, AppFeedHanlder>() {
            @Override
            protected AppFeedHanlder doInBackground(Void... params) {
                try {
                    InputStream is = new URL(FEED_URL).openConnection().getInputStream();
                    try {
                        // The "\A" delimiter makes next() return the whole stream as one token. An
                        // empty body throws NoSuchElementException, which the catch below turns
                        // into failure.
                        return new AppFeedHanlder(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AppFeedHanlder handler) {
                // onPostExecute runs on the main thread, so listeners get the event there.
                MoreAppsManager.getInstance().dispatchEvent(handler != null
                        ? new MoreAppsEvent("GET_DATA_SUCCESS", handler)
                        : new MoreAppsEvent("GET_DATA_FAILURE", null));
            }
        }.execute();
    }
}
