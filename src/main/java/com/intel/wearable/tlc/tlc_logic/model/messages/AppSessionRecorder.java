/*
 * Passes each external message from the SDK to every registered BucketMessageListener, in the
 * order they registered, on the thread that delivers the message.
 */
package com.intel.wearable.tlc.tlc_logic.model.messages;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens' listener on the SDK's external messages while they are in front (registered with
 * IExternalMessageEngine in onResume, unregistered in onPause): hands each message to the
 * screen's BucketMessageListeners.
 */
public class AppSessionRecorder implements IMessageListener {

    private final List<BucketMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(BucketMessageListener listener) {
        // The contains check keeps a listener from being registered twice, so it gets each message
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BucketMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(IMessage message) {
        // Iterates a snapshot of the list, so a listener added or removed during delivery only
        // affects later messages.
        for (BucketMessageListener listener : listeners) {
            listener.onBucketMessage(message);
        }
    }
}
