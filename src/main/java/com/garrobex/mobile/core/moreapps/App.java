/*
 * Immutable value holding one feed entry's five strings, filled by AppFeedHanlder and read through
 * the getters below.
 */
package com.garrobex.mobile.core.moreapps;

/**
 * One app in the more-apps feed.
 */
public class App {
    private final String name;
    private final String description;
    private final String iconUrl;
    private final String storeUrl;
    /**
     * Compared by MoreAppsUtil.filterApps with this app's package and with installed packages, so
     * it decides whether the entry is shown.
     */
    private final String packageName;

    public App(String name, String description, String iconUrl, String storeUrl, String packageName) {
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.storeUrl = storeUrl;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
