package com.garrobex.mobile.core.moreapps;

/**
 * The result of a feed fetch: its type and, on success, the handler holding the parsed apps.
 */
public class MoreAppsEvent {
    private final String type;
    private final AppFeedHanlder handler;

    public MoreAppsEvent(String type, AppFeedHanlder handler) {
        this.type = type;
        this.handler = handler;
    }

    public String getType() {
        return type;
    }

    public AppFeedHanlder getHanlder() {
        return handler;
    }
}
