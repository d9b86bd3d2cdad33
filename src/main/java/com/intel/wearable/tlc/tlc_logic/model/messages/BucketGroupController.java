/*
 * Filters the messages from AppSessionRecorder down to three reminder message types and turns each
 * of them into one call to its BucketGroupObserver.
 */
package com.intel.wearable.tlc.tlc_logic.model.messages;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;

/**
 * Picks the SDK's messages that change the buckets (a reminder changed, fired or went overdue) and
 * tells its observer; without an observer (no screen in front) it does nothing.
 */
public class BucketGroupController implements BucketMessageListener {

    private volatile BucketGroupObserver observer;

    public void setObserver(BucketGroupObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onBucketMessage(IMessage message) {
        // The volatile field is read once into a local, so a concurrent setObserver(null) between
        // the check and the call cannot cause a null dereference.
        BucketGroupObserver current = observer;
        if (current == null || message == null) {
            return;
        }
        Object type = message.getType();
        // Every other message type is dropped without a call.
        if (type == MessageType.REMINDER_CHANGE || type == MessageType.ON_REMINDERS_TRIGGERED
                || type == MessageType.ON_REMINDERS_OVERDUE) {
            current.onRemindersChanged();
        }
    }
}
