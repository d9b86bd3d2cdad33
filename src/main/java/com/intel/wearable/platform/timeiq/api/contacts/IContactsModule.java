package com.intel.wearable.platform.timeiq.api.contacts;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;

import java.util.List;

/**
 * Lookup-only access to contacts stored on the phone. It declares no way to add, change or remove
 * a contact, and leaves ordering and the empty-match result to the implementation.
 */
public interface IContactsModule {

    /**
     * returns all the contacts saved on the phone
     *
     * @return list of all the contacts saved on the phone
     */
    List<ContactInfo> getAllContacts();

    /**
     * returns contacts filtered by name
     *
     * @param name of the contacts
     * @return the search result - list of matching contacts by name
     */
    List<ContactInfo> getContactsByName(final String name);

    /**
     * returns contacts filtered by phone number
     *
     * @param phoneNumber contact phone number
     * @return the search result - list of matching contacts by phone number
     */
    List<ContactInfo> getContactsByPhoneNumber(final String phoneNumber);

    /**
     * returns all the contacts saved on the phone marked as favorite
     *
     * @return list of all the contacts saved on the phone marked as favorite
     */
    List<ContactInfo> getFavoriteContacts();

}
