package com.garrobex.mobile.core.moreapps;

import java.util.ArrayList;

/**
 * What forceGetAppList hands back: the apps to show, or null when there are none.
 */
public class MoreAppsForceGetEvent {
    private final ArrayList<App> appList;

    public MoreAppsForceGetEvent() {
        this(null);
    }

    public MoreAppsForceGetEvent(ArrayList<App> appList) {
        this.appList = appList;
    }

    public ArrayList<App> getAppList() {
        return appList;
    }
}
