/*
 * Static helpers for the more-apps feature: trimming the parsed feed to apps worth offering, and
 * checking for a live connection before fetching.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class MoreAppsUtil {

    /**
     * Leaves out this app and the apps already installed.
     */
    public static ArrayList<App> filterApps(ArrayList<App> apps, Context ctx) {
        ArrayList<App> filtered = new ArrayList<App>();
        PackageManager pm = ctx.getPackageManager();
        for (App app : apps) {
            if (app.getPackageName().equals(ctx.getPackageName())) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // Only that path adds the app, so installed apps are dropped.
                pm.getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                filtered.add(app);
            }
        }
        return filtered;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when this is null, and that counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
