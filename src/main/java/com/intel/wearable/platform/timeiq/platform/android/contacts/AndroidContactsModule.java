/*
 * Reads contacts from the Android ContactsContract provider in two passes. Each public lookup
 * first queries contact rows for ID and display name, dropping repeats through addContactToList
 * and gathering the IDs in a set. addPhoneNumberToContacts then fetches the phone rows for all
 * those IDs in one query and copies the numbers onto the matching contacts. The context is
 * resolved once in the constructor from platform services, and every public method throws
 * ExceptionInInitializerError when it is null; null or empty search input returns an empty list
 * without querying.
 */
package com.intel.wearable.platform.timeiq.platform.android.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AndroidContactsModule implements IContactsModule {
    /**
     * Set only in the constructor; each query goes through its content resolver.
     */
    private Context context;

    public AndroidContactsModule(){

      ClassFactory classFactory = ClassFactory.getInstance();
      IPlatformServices platformServices = classFactory.resolve(IPlatformServices.class);
      this.context = (Context)platformServices.getContext();
    }


    @Override
    public List<ContactInfo> getAllContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        if (context == null) {
            throw new ExceptionInInitializerError("Context is not initilized. please call init(Context) first");
        }

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        // Restricts rows to contacts with at least one phone number.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
        // Sorting by display name with locale-aware collation returns the list alphabetically for
        // the device language.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        //Get only contacts with phone numbers
        Cursor cursor = null;
        // A set, so each ID appears once in the IN clause built by getPhoneNumbers.
        Set<String> validContactsID = new HashSet<>();
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactInfo cts = createContactInfoFromCursor(cursor);
                    validContactsID.add(cts.getId());
                    addContactToList(cts, contacts);
                }
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (cursor != null)
                cursor.close();
        }
        // Runs after the contact cursor is closed; contacts with no phone rows keep the values set
        // by createContactInfoFromCursor.
        addPhoneNumberToContacts(validContactsID,contacts);
        return contacts;
    }

    @Override
    public List<ContactInfo> getFavoriteContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        if (context == null) {
            throw new ExceptionInInitializerError("Context is not initilized. please call init(Context) first");
        }
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        // Adds STARRED = '1', so only favourite contacts that also have a phone number are
        // returned.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'" +
                " AND " + ContactsContract.Contacts.STARRED + " = '1'";
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        //Get only contacts with phone numbers
        Cursor cursor = null;
        Set<String> validContactsID = new HashSet<>();
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            if (cursor != null)
                while (cursor.moveToNext()) {
                    ContactInfo cts = createContactInfoFromCursor(cursor);
                    validContactsID.add(cts.getId());
                    addContactToList(cts, contacts);
                }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        addPhoneNumberToContacts(validContactsID,contacts);
        return contacts;
    }

    @Override
    public List<ContactInfo> getContactsByName(String name) {
        if (context == null) {
            throw new ExceptionInInitializerError("Context is not initilized. please call init(Context) first");
        }

        List<ContactInfo> contacts = new ArrayList<>();
        Set<String> validContactsID = new HashSet<>();
        // Returns before querying, because an empty name would turn the LIKE pattern into %% and
        // match every contact.
        if (name == null || name.isEmpty())
            return contacts;

        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1' AND "
                + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        // The name is bound to the ? as a selection argument rather than spliced into the SQL, and
        // the surrounding % signs make it a substring match, so "an" finds both "Dana" and "Jan";
        // any % or _ inside the name still acts as a wildcard.
        String[] selectionArgs = new String[]{"%" + name + "%"};
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";


        //Get only contacts with phone numbers
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null)
                while (cursor.moveToNext()) {
                    ContactInfo cts = createContactInfoFromCursor(cursor);
                    validContactsID.add(cts.getId());
                    addContactToList(cts, contacts);
                }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        addPhoneNumberToContacts(validContactsID,contacts);
        return contacts;
    }

    @Override
    public List<ContactInfo> getContactsByPhoneNumber(String phoneNumber) {
        if (context == null) {
            throw new ExceptionInInitializerError("Context is not initilized. please call init(Context) first");
        }

        List<ContactInfo> contacts = new ArrayList<>();
        Set<String> validContactsID = new HashSet<>();
        if (phoneNumber == null || phoneNumber.isEmpty())
            return contacts;

        //Get only contacts with phone numbers
        Cursor cursor = null;
        try {
            // The filter URI leaves number matching to the provider; the number is URI-encoded so
            // characters such as + or spaces survive in the path.
            Uri searchContactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            // These PhoneLookup columns have the same names as the Contacts _ID and DISPLAY_NAME
            // columns, so createContactInfoFromCursor can read these rows too.
            String[] projection = new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, };
            String sortOrder = PhoneLookup._ID + " ASC";

            cursor = context.getContentResolver().query(searchContactUri, projection, null, null, sortOrder);
            if (cursor != null)
                while (cursor.moveToNext()) {
                    ContactInfo cts = createContactInfoFromCursor(cursor);
                    validContactsID.add(cts.getId());
                    addContactToList(cts, contacts);
                }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        addPhoneNumberToContacts(validContactsID,contacts);
        return contacts;
    }

    /**
     * Matches phone rows to contacts by ID; a contact missing from the map is left as it was.
     */
    private void addPhoneNumberToContacts(Collection<String> validContactsID, Collection<ContactInfo> contacts) {
        Map<String, ContactInfo> phoneNumbers = getPhoneNumbers(validContactsID);

        for (ContactInfo contactInfo : contacts) {
            ContactInfo ctsInfo = phoneNumbers.get(contactInfo.getId());
            if (ctsInfo == null)
                continue;
            PhoneNumber prefferedPhoneNumber = ctsInfo.getPreferredPhoneNumber();
            // Without a super-primary number the first entry in the number list becomes preferred,
            // so numbers A and B with neither flagged give A.
            if (prefferedPhoneNumber == null && ctsInfo.getPhoneNumbers() != null && ctsInfo.getPhoneNumbers().size() > 0) {
                prefferedPhoneNumber = ctsInfo.getPhoneNumbers().iterator().next();
            }

            contactInfo.setPreferredPhoneNumber(prefferedPhoneNumber);
            contactInfo.setPhoneNumbers(ctsInfo.getPhoneNumbers());
        }
    }

    /**
     * Linear scan with sameAs, so the first matching contact is kept and later equivalents are
     * dropped; cost grows with the square of the result size.
     */
    private void addContactToList(ContactInfo cts, List<ContactInfo> contacts) {
        boolean alreadyAdded = false;
        for (ContactInfo itm : contacts) {
            if (itm.sameAs(cts)) {
                // We added this contact already - no need to add it again
                alreadyAdded = true;
                break;
            }
        }

        if (!alreadyAdded) {
            contacts.add(cts);
        }
    }


    private Map<String, ContactInfo> getPhoneNumbers(Collection<String> validContactsID) {
        Map<String, ContactInfo> phoneNumbers = new HashMap<>();
        // Returning early on an empty set avoids an empty IN () clause and the substring below,
        // whose end index would be -2.
        if (validContactsID.isEmpty())
            return phoneNumbers;
        //now find phone numbers for our contacts
        StringBuilder contactIDsStringBuilder = new StringBuilder();
        for (String itm : validContactsID)
            contactIDsStringBuilder.append(itm + ", ");
        // For IDs 3 and 7 the builder holds "3, 7, " and trimming the last two characters leaves
        // "3, 7", giving the selection contact_id in (3, 7).
        String contactIDsString = contactIDsStringBuilder.substring(0, contactIDsStringBuilder.length() - 2);//remove the last comma + space.


        Cursor phones = null;
        try {
            // A null projection returns all columns of each phone data row.
            phones = context.getContentResolver().
                    query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in (" +
                                    contactIDsString + ")",
                            null, null);

            while (phones.moveToNext()) {
                String phoneStr = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                String superPrimary = phones.getString(phones.getColumnIndex(Phone.IS_SUPER_PRIMARY));
                String contactID = phones.getString(phones.getColumnIndex(Phone.CONTACT_ID));

                ContactInfo cts = phoneNumbers.get(contactID);

                if (cts == null) {
                    // The first row for a contact creates a placeholder keyed by its ID with an
                    // empty name; addPhoneNumberToContacts copies only its numbers.
                    cts = new ContactInfo(contactID, "", null, new LinkedList<String>());
                    phoneNumbers.put(contactID, cts);
                }
                // Any IS_SUPER_PRIMARY value other than "0" makes the row the contact's preferred
                // number, which goes through setPreferredPhoneNumber rather than addPhoneNumber.
                if (!superPrimary.equals("0"))
                    cts.setPreferredPhoneNumber(phoneStr);
                else
                    cts.addPhoneNumber(phoneStr);

            }
        } finally {
            if (phones != null)
                phones.close();
        }

        return phoneNumbers;
    }

    /**
     * Reads the columns by name, so any cursor carrying _id and display_name works; the contact is
     * built with a null third argument and an empty ArrayList of numbers.
     */
    private ContactInfo createContactInfoFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        return new ContactInfo(id, name, null, new ArrayList<String>());
    }
}
