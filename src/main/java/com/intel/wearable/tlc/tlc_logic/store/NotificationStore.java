/*
 * Records, per tag, the number a notification was posted with, and cancels it through Android's
 * NotificationManager by that tag and number when it is removed. All the named removal methods end
 * in remove, so any tag can be cleared through any of them. The map is concurrent, so callers on
 * different threads may add and remove.
 */
package com.intel.wearable.tlc.tlc_logic.store;

import android.app.NotificationManager;
import android.content.Context;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notifications the program shows, by their tag (the reminder's, event's or ask's id): each is
 * shown under its tag and a number of its kind. Removing one takes it off the screen.
 */
public class NotificationStore {

    /**
     * One number per tag: adding a tag again replaces its number, and only the last number is
     * cancelled on removal.
     */
    private final Map<String, Integer> shown = new ConcurrentHashMap<>();
    private final IPlatformServices platformServices;

    public NotificationStore() {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class));
    }

    public NotificationStore(IPlatformServices platformServices) {
        this.platformServices = platformServices;
    }

    /** Called when a notification is shown under this tag and number. */
    public void add(String tag, int notificationId) {
        // ConcurrentHashMap rejects a null tag with a NullPointerException.
        shown.put(tag, notificationId);
    }

    public boolean contains(String tag) {
        return tag != null && shown.containsKey(tag);
    }

    public void remove(String tag) {
        if (tag == null) {
            return;
        }
        // Taking the entry out before cancelling means a second remove of the same tag finds
        // nothing and does not cancel again; a tag never added cancels nothing.
        Integer notificationId = shown.remove(tag);
        if (notificationId != null) {
            Context context = (Context) platformServices.getContext();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, notificationId);
        }
    }

    public void removeEvent(String eventId) {
        remove(eventId);
    }

    public void removeNotification(String notificationId) {
        remove(notificationId);
    }

    /** The user took the notification's action: it goes. */
    public void onNotificationHandled(String notificationId) {
        remove(notificationId);
    }

    public void onReminderHandled(String reminderId) {
        remove(reminderId);
    }
}
