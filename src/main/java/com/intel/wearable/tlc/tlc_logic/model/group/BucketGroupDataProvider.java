/*
 * Builds bucket data from the SDK's open reminders and pushes it to the registered listeners. A
 * refresh asks the reminders manager for active, triggered and overdue reminders and sorts them by
 * the time they wait for, then by the time they were added. It wraps each one as a BucketItem,
 * which picks its own bucket, and hands the same BucketData object to every listener before
 * returning it. The refresh runs when a listener registers, after an executed action, and when a
 * reminder message arrives. Each group's title and add action are built separately from the group
 * key, which is a BucketType name.
 */
package com.intel.wearable.tlc.tlc_logic.model.group;

import android.content.Context;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.data.BucketData;
import com.intel.wearable.tlc.tlc_logic.data.BucketGroupUiData;
import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;
import com.intel.wearable.tlc.tlc_logic.model.actions.ExecutableBucketAction;
import com.intel.wearable.tlc.tlc_logic.model.actions.TextBucketAction;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The buckets of the user's open reminders, read from the SDK's reminders manager, for the screens
 * that show them; listeners get the buckets when they register and on each refresh.
 */
public class BucketGroupDataProvider {

    /**
     * A copy-on-write list lets a refresh iterate while another thread adds or removes a listener,
     * and lets a listener unregister from inside its callback.
     */
    private final List<BucketGroupListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(BucketGroupListener listener) {
        // The listener is added before the refresh, so it is among those the refresh tells; every
        // other listener gets the new data too.
        listeners.add(listener);
        // read again: the reminders may have changed while no screen listened for the SDK's messages
        refresh();
    }

    public void removeListener(BucketGroupListener listener) {
        listeners.remove(listener);
    }

    /** Reads the buckets again and tells the listeners (one at a time: no older read told after a newer one). */
    public synchronized BucketData refresh() {
        IRemindersManager remindersManager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        ResultData<Collection<IReminder>> result = remindersManager.getReminders(
                EnumSet.of(ReminderStatus.ACTIVE, ReminderStatus.TRIGGERED, ReminderStatus.OVERDUE));
        List<IReminder> reminders = new ArrayList<>();
        // A failed answer, or one without data, leaves the list empty, so listeners are told of
        // empty buckets rather than keeping the old ones.
        if (result.isSuccess() && result.getData() != null) {
            reminders.addAll(result.getData());
        }
        BucketData fresh = buildBucketData(reminders);
        // Listeners run on the caller's thread while the lock is held, so a slow listener delays
        // the next refresh.
        for (BucketGroupListener listener : listeners) {
            listener.onBucketDataChanged(fresh);
        }
        return fresh;
    }

    /**
     * Each reminder in its bucket (BucketItem.bucketOf); in a bucket by the time it waits for,
     * then as added.
     */
    static BucketData buildBucketData(List<IReminder> reminders) {
        // Sorts the given list in place, so the caller's list is reordered. Collections.sort is
        // stable. Example: (time 0, added 5), (time 100, added 1), (time 0, added 2) end as (0,
        // 2), (0, 5), (100, 1). Reminders with no time count as 0 and come first.
        Collections.sort(reminders, new Comparator<IReminder>() {
            @Override
            public int compare(IReminder a, IReminder b) {
                int byTime = Long.compare(BucketItem.triggerTime(a.getTrigger()), BucketItem.triggerTime(b.getTrigger()));
                return byTime != 0 ? byTime : Long.compare(a.getAddedTime(), b.getAddedTime());
            }
        });
        BucketData bucketData = new BucketData();
        for (IReminder reminder : reminders) {
            // Items are added in the sorted order; each item works out its own bucket.
            bucketData.add(new BucketItem(reminder));
        }
        return bucketData;
    }

    /**
     * A group's title and add action: sometimes takes a typed text, scheduled and places open the
     * add flow, overdue adds nothing. Null for an unknown key.
     */
    public BucketGroupUiData getBucketGroupUiData(String groupKey) {
        BucketType type;
        try {
            // The key must match a BucketType name exactly and with the same case: "PLACES"
            // matches, while "places" gives null.
            type = BucketType.valueOf(groupKey);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Context context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
        // Stays null for OVERDUE, whose group offers no add action.
        BucketAction action = null;
        switch (type) {
            case SOMETIMES:
                action = new TextBucketAction(context.getString(R.string.mainscreen_bucket_add_hint));
                break;
            case SCHEDULED:
            case PLACES:
                // No reminder id is given, because opening the add flow acts on no existing
                // reminder.
                action = new ExecutableBucketAction(ExecutableBucketAction.Kind.OPEN_ADD_FLOW, context.getString(R.string.mainscreen_bucket_add_flow_hint), null);
                break;
            default:
                break;
        }
        return new BucketGroupUiData(getTitle(context, type), action);
    }

    /**
     * Any type not named below, SOMETIMES included, gets the sometimes title.
     */
    public static String getTitle(Context context, BucketType type) {
        switch (type) {
            case OVERDUE:
                return context.getString(R.string.mainscreen_bucket_overdue);
            case SCHEDULED:
                return context.getString(R.string.mainscreen_bucket_scheduled);
            case PLACES:
                return context.getString(R.string.mainscreen_bucket_places);
            default:
                return context.getString(R.string.mainscreen_bucket_sometimes);
        }
    }
}
