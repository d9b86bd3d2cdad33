/*
 * dropOnBucket branches on isReminder. A reminder is read by id and written back through
 * ReminderUtils.buildReminder with no trigger. An event is read, copied into a new do reminder by
 * its subject, and then deleted. The outcome goes into the caller's DropResult, only a success
 * refreshes BucketGroupDataProvider, and every SDK object is resolved from the class factory on
 * each call.
 */
package com.intel.wearable.tlc.tlc_logic.timeline.dragElements;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.reminders.ReminderUtils;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;

/**
 * Carries out a drop of a dragged element through the SDK.
 */
public class DragElementDispatcher {

    private static final String TAG = "TLC_DragElementDispatcher";

    /**
     * Moves the element to the "sometimes" bucket: a reminder loses its trigger, a "be" event
     * becomes a "do" reminder without a trigger and leaves the timeline. The buckets are read again.
     */
    public void dropOnBucket(DragElement element, DropResult dropResult) {
        ClassFactory classFactory = ClassFactory.getInstance();
        IRemindersManager remindersManager = classFactory.resolve(IRemindersManager.class);
        Result result;
        try {
            if (element.isReminder()) {
                ResultData<IReminder> reminder = remindersManager.getReminder(element.getId());
                if (!reminder.isSuccess() || reminder.getData() == null) {
                    // A failed or empty lookup becomes the outcome as it is, with its own message.
                    result = reminder;
                } else {
                    result = remindersManager.updateReminder(ReminderUtils.buildReminder(reminder.getData(), null));
                }
            } else {
                IEventsEngine eventsEngine = classFactory.resolve(IEventsEngine.class);
                ResultData<IEvent> event = eventsEngine.getEvent(element.getId());
                if (!event.isSuccess() || event.getData() == null) {
                    result = event;
                } else {
                    // The new reminder takes only the event's subject, and the event is deleted
                    // only after the add has succeeded.
                    result = remindersManager.addReminder(new DoReminder.DoReminderBuilder(null, event.getData().getSubject()).build());
                    if (result.isSuccess()) {
                        // If the delete fails, the new reminder stays and the drop reports failure
                        // with the delete's message.
                        result = eventsEngine.deleteEvent(element.getId(), true);
                    }
                }
            }
        } catch (Exception e) {
            classFactory.resolve(ITSOLogger.class).e(TAG, "dropOnBucket: " + element.getId(), e);
            dropResult.set(false, e.getMessage());
            return;
        }
        dropResult.set(result.isSuccess(), result.getMessage());
        if (result.isSuccess()) {
            classFactory.resolve(BucketGroupDataProvider.class).refresh();
        } else {
            classFactory.resolve(ITSOLogger.class).e(TAG, "dropOnBucket: " + element.getId() + " " + result);
        }
    }
}
