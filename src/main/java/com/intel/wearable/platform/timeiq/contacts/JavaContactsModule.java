/*
 * Keeps contacts and favorites in two separate in-memory HashSets, filled by addContact and
 * setAsFavorite, and answers IContactsModule queries by scanning them. Each getter returns a new
 * list copy in the set's unordered iteration order.
 */
package com.intel.wearable.platform.timeiq.contacts;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory implementation of IContactsModule
 */
public class JavaContactsModule implements IContactsModule {
    Set<ContactInfo> contacts = new HashSet<>();
    Set<ContactInfo> favorites = new HashSet<>();


    @Override
    public List<ContactInfo> getAllContacts() {
        return new ArrayList<>(contacts);
    }

    @Override
    public List<ContactInfo> getFavoriteContacts() {
        return new ArrayList<>(favorites);
    }

    @Override
    public List<ContactInfo> getContactsByName(String name) {
        List<ContactInfo> namesList = new ArrayList<>();
        for (ContactInfo info : contacts) {
            // The match is a case-sensitive substring test, so the search text "an" finds "Dan"
            // but not "Andy".
            if (info.getName().contains(name)) {
                namesList.add(info);
            }
        }
        return namesList;
    }

    @Override
    public List<ContactInfo> getContactsByPhoneNumber(String phoneNumber) {
        List<ContactInfo> phoneList = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            // A contact matches when its preferred number or any listed number equals the given
            // string exactly. The loop runs only when the preferred number is absent or different,
            // and break stops a contact from being added twice.
            if (contact.getPreferredPhoneNumber() != null && contact.getPreferredPhoneNumber().getFullPhoneNumber().equals(phoneNumber)) {
                phoneList.add(contact);
            } else if (contact.getPhoneNumbers() != null) {
                for (PhoneNumber phone : contact.getPhoneNumbers()) {
                    if (phone.getFullPhoneNumber().equals(phoneNumber)) {
                        phoneList.add(contact);
                        break;
                    }
                }
            }
        }
        return phoneList;
    }

    public void setAsFavorite(ContactInfo contactInfo) {
        // Favorites are kept apart from contacts, so a favorite shows up in getAllContacts only if
        // it was also passed to addContact.
        favorites.add(contactInfo);
    }

    public void addContact(ContactInfo contactInfo) {
        contacts.add(contactInfo);
    }

    public void removeAllContacts() {
        contacts.clear();
    }
}
