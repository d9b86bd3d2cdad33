/*
 * An immutable pair of a name and a phone number held in public final fields. Being Serializable
 * lets it be put into a Bundle or an Intent as an extra.
 */
package com.intel.wearable.tlc.contacts;

import com.intel.wearable.tlc.tlc_logic.flow.FlowData;

import java.io.Serializable;

/**
 * A contact as the program's select lists hold it; picked on a flow screen, it is the screen's data.
 */
public class ContactData implements FlowData, Serializable {

    public final String name;
    public final String phoneNumber;

    public ContactData(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
