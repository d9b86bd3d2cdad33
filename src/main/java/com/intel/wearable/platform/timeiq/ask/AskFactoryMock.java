/*
 * IAskFactory implementation whose two createAsk overloads ignore every argument and return null,
 * doing none of AskFactory's validation or place lookup.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;

public class AskFactoryMock implements IAskFactory {


    @Override
    public IAskBe createAsk(ContactInfo contact, AskTransport transport, BeEvent input, String askerNickName) {
        return null;
    }



    /**
     * No sendWhenTriggered checks run here, so combinations that AskFactory rejects return null
     * instead of throwing.
     */
    @Override
    public IAskReminder createAsk(ContactInfo contact, AskTransport transport, BaseReminder input, boolean sendWhenTriggered, String askerNickName) {
        return null;
    }
}
