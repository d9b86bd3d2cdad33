/*
 * Immutable value holding one notification's creation time, app name, text and title; the
 * constructor sets every field once and afterwards they are only read.
 */
package com.intel.wearable.platform.timeiq.notifications;

public class NotificationData {
    private final long creationTime;
    private final String text;
    private final String title;
    private final String appName;

    /**
     * The parameter order puts appName before text and title, so swapping them still compiles
     * because all three are strings.
     */
    public NotificationData(long creationTime, String appName, String text, String title) {
        this.creationTime = creationTime;
        this.appName = appName;
        this.text = text;
        this.title = title;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getAppName() {
        return appName;
    }
}
