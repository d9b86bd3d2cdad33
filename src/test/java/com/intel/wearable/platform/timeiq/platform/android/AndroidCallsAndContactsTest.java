/*
 * Checks the SDK's Android call-log and contacts readers against FakeDeviceProvider, which setUp
 * registers under both the call-log and the contacts authorities. The helpers call and contact
 * insert rows through the application's content resolver, the same path a device provider exposes.
 * Each test seeds its rows first and then resolves the reader from ClassFactory. setUp has to run
 * before either helper, because PlatformTestSetup.init returns the application whose resolver they
 * use and grants the two read permissions.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.intel.wearable.platform.timeiq.api.calls.ICallsLogDataProvider;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.calls.CallData;
import com.intel.wearable.platform.timeiq.common.calls.CallState;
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
public class AndroidCallsAndContactsTest {
    private Application m_app;

    @Before
    public void setUp() {
        m_app = PlatformTestSetup.init(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // The provider's insert and query take the table from the URI's first path segment, so
        // CallLog.Calls.CONTENT_URI lands in "calls", Contacts in "contacts" and Phone in "data".
        Robolectric.setupContentProvider(FakeDeviceProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(FakeDeviceProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Inserts one call-log row; seconds goes into DURATION, and 0 there together with
     * OUTGOING_TYPE is what the first test counts as a failed call.
     */
    private void call(String number, long date, int type, int seconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, seconds);
        m_app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Inserts the contact row, then one data row per number; HAS_PHONE_NUMBER is "1" only when at
     * least one number is given.
     */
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
            // Only the second number (index 1) is flagged super-primary, so for contact(1, "Lee",
            // "+15551234", "+15550000") the preferred number is "+15550000".
            values.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, i == 1 ? "1" : "0");
            m_app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
    }

    @Test
    public void callLogIsReadByKindAndTime() {
        // Five calls: missed at 1000 and 2000, a zero-length outgoing at 3000, a 95-second
        // outgoing at 4000, and a missed call at 9000 that falls outside the 0–5000 window.
        call("+15551234", 1000, CallLog.Calls.MISSED_TYPE, 0);
        call("+15559876", 2000, CallLog.Calls.MISSED_TYPE, 0);
        call("+15551234", 3000, CallLog.Calls.OUTGOING_TYPE, 0);
        call("+15551234", 4000, CallLog.Calls.OUTGOING_TYPE, 95);
        call("+15551234", 9000, CallLog.Calls.MISSED_TYPE, 0);
        ICallsLogDataProvider calls = ClassFactory.getInstance().resolve(ICallsLogDataProvider.class);

        List<CallData> missed = calls.getMissedCalls(0, 5000);
        // Only the missed calls at 1000 and 2000 fall in the window; the one at 9000 is excluded.
        assertEquals(2, missed.size());
        // Index 0 is the call at 2000, not the one at 1000, so the list comes back latest first.
        assertEquals("+15559876", missed.get(0).getNumber());
        assertEquals(CallState.MISSED, missed.get(0).getCallState());
        // A partial number filters the list: "1234" keeps the call from +15551234 at 1000 and
        // drops +15559876.
        assertEquals(1, calls.getMissedCalls(0, 5000, "1234").size());
        // a failed call is an outgoing one that lasted no time
        List<CallData> failed = calls.getFailedCalls(0, 5000);
        assertEquals(1, failed.size());
        // Only the outgoing call at 3000 has zero duration; the one at 4000 lasted 95 seconds.
        assertEquals(3000, failed.get(0).getCallStartTime());
        // Both outgoing calls count here, the zero-length one included.
        assertEquals(2, calls.getOutgoingCalls(0, 5000).size());
    }

    @Test
    public void contactsAreReadWithTheirPreferredNumber() {
        contact(1, "Lee", "+15551234", "+15550000");
        contact(2, "Ari", "+15559876");
        contact(3, "No Phone");
        // Binds IContactsModule to the Android implementation before it is resolved.
        ClassFactory.getInstance().register(IContactsModule.class, AndroidContactsModule.class);
        IContactsModule contacts = ClassFactory.getInstance().resolve(IContactsModule.class);

        List<ContactInfo> all = contacts.getAllContacts();
        // "No Phone" has no data rows and HAS_PHONE_NUMBER "0", so only two of the three contacts
        // come back.
        assertEquals(2, all.size());
        // Ari was inserted after Lee yet comes first, which fits ordering by name.
        assertEquals("Ari", all.get(0).getName());
        // A contact with one number and no super-primary flag still gets that number as preferred.
        assertEquals("+15559876", all.get(0).getPreferredPhoneNumber().getFullPhoneNumber());
        // Lee's preferred number is the flagged second one, not the first one inserted.
        assertEquals("+15550000", all.get(1).getPreferredPhoneNumber().getFullPhoneNumber());

        // The lookup goes through the provider's phone_lookup path, which matches data1 exactly.
        List<ContactInfo> byNumber = contacts.getContactsByPhoneNumber("+15551234");
        assertEquals(1, byNumber.size());
        assertEquals("Lee", byNumber.get(0).getName());
    }
}
