/*
 * Tests the SDK's ISMSSender against Robolectric's SmsManager. Sending goes out as a multipart
 * text message, and the send result reaches the internal message engine only when the radio's
 * broadcast carries the sender's token. radioReports replays the intent saved in a sent
 * PendingIntent as an ordered broadcast with a chosen result code. It then drains the main looper
 * so the sender's receiver runs before the test asserts. RecordingEngine stores each addMessage
 * call in the static m_messages, which setUp empties before each test.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.common.errorstatehandling.ErrorStateManagerStub;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.InternalEngineMock;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSentMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidSmsSenderTest.SmsRadio.class)
public class AndroidSmsSenderTest {
    /**
     * Static because RecordingEngine is registered by class and built by the factory, so it cannot
     * reach a test instance; setUp clears it so tests do not see each other's messages.
     */
    private static final List<IMessage<InnerMessageType, ?>> m_messages = new ArrayList<>();
    private Application m_app;

    /** The device's SMS service, which Robolectric's SmsManager lacks (divideMessage asks it). */
    @Implements(SmsManager.class)
    public static class SmsRadio extends ShadowSmsManager {
        @Implementation
        protected static ISms getISmsServiceOrThrow() {
            // ISms.Default is the AIDL default implementation, whose methods return default
            // values.
            return new ISms.Default();
        }
    }

    /** The SDK's internal message engine, keeping what it is given. */
    public static class RecordingEngine extends InternalEngineMock {
        @Override
        public void addMessage(IMessage<InnerMessageType, ?> message) {
            m_messages.add(message);
        }
    }

    @Before
    public void setUp() {
        m_app = PlatformTestSetup.init(Manifest.permission.SEND_SMS);
        ClassFactory.getInstance().register(IErrorStateManager.class, ErrorStateManagerStub.class);
        m_messages.clear();
        // Registered by class, so whichever instance the factory builds writes into the shared
        // static list.
        ClassFactory.getInstance().register(IInternalMessageEngine.class, RecordingEngine.class);
    }

    /** The radio reports a result code for the sent intent, as a device does. */
    private void radioReports(Intent sentIntent, int resultCode) {
        // The resultCode is passed as the broadcast's initial code, so the receiver reads it as
        // the result just as if the radio had set it.
        m_app.sendOrderedBroadcast(sentIntent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsIsSentAndItsResultComesBackOnlyWithTheSendersToken() {
        ISMSSender sender = ClassFactory.getInstance().resolve(ISMSSender.class);
        // The spaces are trimmed: " +15551234 " goes out as "+15551234", as checked below.
        assertTrue(sender.sendTextSms(" +15551234 ", "Running late, ten minutes", "msg-1"));

        // Even this short text goes out through the multipart API, so its parameters are read from
        // the last multipart send.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15551234", sent.getDestinationAddress());
        // The intent wrapped in the first sent PendingIntent, which carries the sender's extras.
        Intent sentIntent = shadowOf(sent.getSentIntents().get(0)).getSavedIntent();

        // A copy of the same intent without INTENT_EXTRA_TOKEN, delivered with RESULT_OK, produces
        // no message.
        Intent forged = new Intent(sentIntent);
        forged.removeExtra("INTENT_EXTRA_TOKEN");
        radioReports(forged, android.app.Activity.RESULT_OK);
        assertTrue(m_messages.isEmpty());

        // The original intent with RESULT_ERROR_RADIO_OFF yields one SMS_SENT message with status
        // RADIO_OFF, the caller's id and the trimmed destination.
        radioReports(sentIntent, SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(1, m_messages.size());
        assertEquals(InnerMessageType.SMS_SENT, m_messages.get(0).getType());
        SMSSentMessage result = (SMSSentMessage) m_messages.get(0).getData();
        assertEquals("msg-1", result.getSmsId());
        assertEquals("+15551234", result.getDestinationPhone());
        assertEquals(SMSSentStatus.RADIO_OFF, result.getStatus());
    }

    @Test
    public void refusesShortNumbersAndMissingPermission() {
        ISMSSender sender = ClassFactory.getInstance().resolve(ISMSSender.class);
        ShadowSmsManager.TextMultipartParams before = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // " 12 " is refused; after trimming it is only two digits.
        assertFalse(sender.sendTextSms(" 12 ", "Running late", "msg-2"));
        // Withdraws the permission that setUp granted; the send is then refused even to a valid
        // number.
        shadowOf(m_app).denyPermissions(Manifest.permission.SEND_SMS);
        assertFalse(sender.sendTextSms("+15551234", "Running late", "msg-3"));
        // The last-params object is the same instance as before, so neither refused call reached
        // SmsManager.
        assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void eachSmsReportsItsOwnIdWhenSentBeforeTheFirstStatusArrives() {
        ISMSSender sender = ClassFactory.getInstance().resolve(ISMSSender.class);
        assertTrue(sender.sendTextSms("+15551234", "Running late, ten minutes", "msg-1"));
        assertTrue(sender.sendTextSms("+15559876", "On my way home", "msg-2"));

        // The last multipart send is the second SMS; its status is reported while the first one's
        // is still pending.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        radioReports(shadowOf(sent.getSentIntents().get(0)).getSavedIntent(), android.app.Activity.RESULT_OK);
        assertEquals(1, m_messages.size());
        SMSSentMessage result = (SMSSentMessage) m_messages.get(0).getData();
        // The id and destination come from the intent that was reported, msg-2 and +15559876, not
        // from the first send.
        assertEquals("msg-2", result.getSmsId());
        assertEquals("+15559876", result.getDestinationPhone());
    }
}
