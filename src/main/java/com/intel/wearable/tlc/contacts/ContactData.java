package com.intel.wearable.tlc.contacts;

/**
 * A contact as the program's select lists hold it.
 */
public class ContactData {

    public final String name;
    public final String phoneNumber;

    public ContactData(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
