package com.intel.wearable.platform.timeiq.platform.android;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.android.contacts.AndroidContactsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AndroidContactsTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = PlatformTestSetup.init(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FakeDeviceProvider.class, ContactsContract.AUTHORITY);
    }

    private void contact(long id, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? "1" : "0");
        m_app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        for (int i = 0; i < numbers.length; i++) {
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, numbers[i]);
            values.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, i == 1 ? "1" : "0");
            m_app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
    }

    @Test
    public void contactsAreReadWithTheirPreferredNumber() {
        contact(1, "Lee", "+15551234", "+15550000");
        contact(2, "Ari", "+15559876");
        contact(3, "No Phone");
        ClassFactory.getInstance().register(IContactsModule.class, AndroidContactsModule.class);
        IContactsModule contacts = ClassFactory.getInstance().resolve(IContactsModule.class);

        List<ContactInfo> all = contacts.getAllContacts();
        assertEquals(2, all.size());
        assertEquals("Ari", all.get(0).getName());
        assertEquals("+15559876", all.get(0).getPreferredPhoneNumber().getFullPhoneNumber());
        assertEquals("+15550000", all.get(1).getPreferredPhoneNumber().getFullPhoneNumber());

        List<ContactInfo> byNumber = contacts.getContactsByPhoneNumber("+15551234");
        assertEquals(1, byNumber.size());
        assertEquals("Lee", byNumber.get(0).getName());
    }
}
