/*
 * Pairs a decoded push payload with the contact who sent it; both fields are mutable references
 * with getters and setters.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public class PushInternalMessage {

    private ContactInfo sender;
    private IMappable data;

    /**
     * Stores both references as given, with no null checks.
     */
    public PushInternalMessage(ContactInfo sender, IMappable data) {
        this.sender = sender;
        this.data = data;
    }

    public ContactInfo getSender() {
        return sender;
    }

    public void setSender(ContactInfo sender) {
        this.sender = sender;
    }

    public IMappable getData() {
        return data;
    }

    public void setData(IMappable data) {
        this.data = data;
    }
}
