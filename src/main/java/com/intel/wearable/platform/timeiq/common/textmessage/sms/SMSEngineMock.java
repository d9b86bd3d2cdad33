package com.intel.wearable.platform.timeiq.common.textmessage.sms;

import com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener;
import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock implementation of SMS engine.
 */
public class SMSEngineMock implements ISMSEngine {

    /**
     * Listeners are called in registration order. A listener registered twice is notified twice.
     */
    private List<ITextMessageListener> listeners = new ArrayList<ITextMessageListener>();

    /**
     * notifies the listeners that an sms was received.
     *
     * @param msg - the received sms
     */
    public void triggerSMSReceived(ITextMessage msg) {

        // Delivery runs synchronously on the caller's thread. An exception from one listener stops
        // delivery to the rest.
        for (ITextMessageListener listener : listeners) {
            listener.onTextMessageReceived(msg);
        }
    }

    /**
     * notifies the listeners that an sms was sent.
     *
     * @param msg - the sent sms
     */
    public void triggerSMSSent(ITextMessage msg) {

        for (ITextMessageListener listener : listeners) {
            listener.onTextMessageSent(msg);
        }
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageEngine#registerListener
     *      (com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageListener)
     */
    @Override
    public void registerListener(ITextMessageListener listener) {
        listeners.add(listener);

    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageEngine#startEngine()
     */
    @Override
    public void startEngine() {

    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.ITextMessageEngine#stopEngine()
     */
    @Override
    public void stopEngine() {

    }
}
