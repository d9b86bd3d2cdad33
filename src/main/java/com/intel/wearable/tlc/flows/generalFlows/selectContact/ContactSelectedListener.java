/*
 * Callback through which a contact row reports the contact it stands for.
 */
package com.intel.wearable.tlc.flows.generalFlows.selectContact;

import com.intel.wearable.tlc.contacts.ContactData;

/**
 * Told of the contact picked in a contact list.
 */
interface ContactSelectedListener {
    void onContactSelected(ContactData contact);
}
