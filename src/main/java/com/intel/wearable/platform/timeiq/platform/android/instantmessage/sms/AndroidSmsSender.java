/*
 * Sends text messages through the platform SmsManager and turns the radio's send results into
 * SMS_SENT messages on the internal message engine. sendTextSms validates the number, the text and
 * the send permission, splits the text into parts, and attaches a sent and a delivered
 * PendingIntent. The sent intent carries the phone, the message id and a random token unique to
 * this instance. The receiver registered in the constructor drops any SENT broadcast whose token
 * differs, maps the result code to an SMSSentStatus and posts it. Delivery reports are only
 * logged.
 */
package com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSentMessage;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.SMSSentStatus;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidSmsSender implements ISMSSender{

    private static final String INTENT_EXTRA_PHONE = "INTENT_EXTRA_PHONE";
    private static final String INTENT_EXTRA_MESSAGE_ID = "INTENT_EXTRA_MSG_ID";
    private static final String INTENT_EXTRA_SENDER_ID = "INTENT_EXTRA_SENDER_ID";
    private static final String INTENT_EXTRA_TOKEN = "INTENT_EXTRA_TOKEN";

    /**
     * 130 random bits written in base 32; this instance's sent receiver accepts only broadcasts
     * that carry this exact string.
     */
    private final String sentToken = new BigInteger(130, new SecureRandom()).toString(32);

    /** Gives each sent pending intent its own request code, so each send keeps its own extras. */
    private final AtomicInteger sentRequestCode = new AtomicInteger();


    /**
     * These action strings are used both for the PendingIntents and for the receivers'
     * IntentFilters, so the two must stay in step.
     */
    private static String SENT = "com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms.AndroidSmsSender.SMS_SENT";
    private static String DELIVERED = "com.intel.wearable.platform.timeiq.platform.android.instantmessage.sms.AndroidSmsSender.SMS_DELIVERED";
    private final SmsManager smsManager = SmsManager.getDefault();
    private final ITSOLogger logger;
    private BroadcastReceiver m_receiverSmsSent;
    private BroadcastReceiver m_receiverDelivered;
    private final IErrorStateManager errorStateManager;
    private final IInternalMessageEngine internalMessageEngine;
    private final IPlatformServices platformServices;
    private final IPermissionsManager permissionsManager;
    private static final String TAG = "AndroidSmsSender";




    public AndroidSmsSender(){
        this(ClassFactory.getInstance());
    }

    public AndroidSmsSender(ClassFactory classFactory) {
        this(classFactory.resolve(IPermissionsManager.class), classFactory.resolve(IPlatformServices.class), classFactory.resolve(ITSOLogger.class), classFactory.resolve(IErrorStateManager.class), classFactory.resolve(IInternalMessageEngine.class));
    }

    public AndroidSmsSender(IPermissionsManager permissionsManager, IPlatformServices platformServices, ITSOLogger logger, IErrorStateManager errorStateManager, IInternalMessageEngine internalMessageEngine) {
        this.permissionsManager = permissionsManager;
        this.platformServices = platformServices;
        this.logger = logger;
        this.errorStateManager = errorStateManager;
        this.internalMessageEngine = internalMessageEngine;
        // Receivers are registered as soon as the object is built, so platformServices must
        // already return a usable Context; unRegisterReceivers releases them.
        registerReceivers();
    }

    private PendingIntent getDeliveredPI(Context context) {
        Intent intent = new Intent(DELIVERED);
        intent.setPackage(context.getPackageName());
        // Request code 0 is reused for every delivery intent, so these intents carry no
        // per-message data.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return pi;
    }

    /**
     * Builds the broadcast that reports the send result; a null phone or message id is simply
     * omitted, and the receiver then reports null for it.
     */
    private PendingIntent getSentPI(Context context, String phone, String messageId) {
        Intent intent = new Intent(SENT);
        // Restricting the intent to this app's package keeps the broadcast within the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(INTENT_EXTRA_TOKEN, sentToken);

        if(phone != null)
            intent.putExtra(INTENT_EXTRA_PHONE, phone);

        if(messageId != null)
            intent.putExtra(INTENT_EXTRA_MESSAGE_ID, messageId);

        // FLAG_ONE_SHOT lets the PendingIntent fire once, and the growing request code (0, 1, 2,
        // ...) keeps two sends from matching the same PendingIntent and sharing its extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, sentRequestCode.getAndIncrement(), intent, PendingIntent.FLAG_ONE_SHOT);
        return pi;
    }

    @Override
    public boolean sendTextSms(String phoneNumber, String message, String messageId) {
        Log.d(TAG, "sendTextSms --> sms sent 1");

        // Every check runs even after one fails, so each problem is logged; the result is false if
        // any check failed.
        boolean canSendSms = true;
        if(phoneNumber == null){
            logger.e(TAG, "sendTextSms --> ERROR - trying to send to a NULL SMS number");
            canSendSms = false;
        }
        else{
            String PhoneTrimmed = phoneNumber.trim();

            // Example: " 12 " trims to "12", which has length 2 and is rejected; " 555 " trims to
            // "555", and that trimmed value is what gets sent.
            if (PhoneTrimmed.length() < 3){
                logger.e(TAG, "sendTextSms --> ERROR - trying to send SMS to an empty number");
                canSendSms = false;
            }
            else
                phoneNumber = PhoneTrimmed;
        }

        if(message == null){
            logger.e(TAG, "sendTextSms --> ERROR - trying to send a NULL SMS message");
            canSendSms = false;
        }
        else if (message.trim().length() < 3){
            logger.e(TAG, "sendTextSms --> ERROR - trying to send an empty SMS message");
            canSendSms = false;
        }

        if(!permissionsManager.isSMSSendPermissionsGranted()) {
            logger.e(TAG, "sendTextSms --> ERROR - trying to send to SMS without permissions");
            canSendSms = false;
        }

        if (canSendSms) {
            logger.d(TAG, "sendTextSms --> sms sent 3");

            try {
                PendingIntent pi_delivered = getDeliveredPI((Context) platformServices.getContext());
                PendingIntent pi_sent = getSentPI((Context) platformServices.getContext(), phoneNumber, messageId);


                // Each PendingIntent list holds a single entry no matter how many parts
                // divideMessage returns.
                ArrayList<String> parts = smsManager.divideMessage(message);
                ArrayList<PendingIntent> sentPendingIntent = new ArrayList<PendingIntent>();
                sentPendingIntent.add(pi_sent);

                ArrayList<PendingIntent> dPI = new ArrayList<PendingIntent>();
                dPI.add(pi_delivered);
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentPendingIntent, dPI);

                logger.d(TAG, "sendTextSms --> Send Sms Text DONE");
            } catch (Exception e) {
                // A send failure is only logged and the method still returns true, since its
                // result reflects validation and permission, not the radio outcome.
                logger.e(TAG, "sendTextSms --> ERROR while trying to send SMS ", e);
            }
        }

        return canSendSms;
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so calling this twice only logs.
     */
    public void unRegisterReceivers(){

        if(m_receiverSmsSent != null){
            try{
                ((Context) platformServices.getContext()).unregisterReceiver(m_receiverSmsSent);
            }
            catch (IllegalArgumentException ex) {
                logger.d(TAG, "SmsSender.unRegisterReceivers - m_receiverSmsSent: IllegalArgumentException");
            }
        }

        if(m_receiverDelivered != null){
            try{
                ((Context) platformServices.getContext()).unregisterReceiver(m_receiverDelivered);
            }
            catch (IllegalArgumentException ex) {
                logger.d(TAG, "SmsSender.unRegisterReceivers - m_receiverDelivered: IllegalArgumentException");
            }
        }
    }
    /**
     * Creates both receivers and registers them with the Context from platformServices; the
     * constructor calls this.
     */
    public void registerReceivers(){
        m_receiverSmsSent = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing token yields null, which also fails the comparison, so broadcasts from
                // other instances or other senders are dropped before any message is posted.
                if (!sentToken.equals(intent.getStringExtra(INTENT_EXTRA_TOKEN))) {
                    logger.w(TAG, "Ignoring SMS sent status not issued by this sender");
                    return;
                }
                // Result codes not listed below keep this GENERIC_FAILURE default.
                SMSSentStatus sentStatus = SMSSentStatus.GENERIC_FAILURE;
                String phone = null;

                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        sentStatus = SMSSentStatus.SENT;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        sentStatus = SMSSentStatus.GENERIC_FAILURE;
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        sentStatus = SMSSentStatus.NO_SERVICE;
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        sentStatus = SMSSentStatus.SYSTEM_ERROR;
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        sentStatus = SMSSentStatus.RADIO_OFF;
                        break;
                }


                logger.d(TAG, "SMS has been sent with status: " + sentStatus + " code: " + getResultCode());

                String msgId = null;
                String senderId = null;
                // Each extra is read only if present, leaving msgId and phone null otherwise.
                if(intent.hasExtra(INTENT_EXTRA_MESSAGE_ID))
                    msgId = intent.getExtras().getString(INTENT_EXTRA_MESSAGE_ID);

                if(intent.hasExtra(INTENT_EXTRA_SENDER_ID))
                    senderId = intent.getExtras().getString(INTENT_EXTRA_SENDER_ID);

                if(intent.hasExtra(INTENT_EXTRA_PHONE))
                    phone = intent.getExtras().getString(INTENT_EXTRA_PHONE);

                // The status is handed off through the internal message engine, tagged SMS_SENT so
                // consumers can pick it out, rather than through a direct callback.
                MessageImpl<InnerMessageType, SMSSentMessage> message = new MessageImpl<>(InnerMessageType.SMS_SENT, new SMSSentMessage(msgId, phone, sentStatus));
                internalMessageEngine.addMessage(message);
            }
        };
        ((Context) platformServices.getContext()).registerReceiver(m_receiverSmsSent, new IntentFilter(SENT));

        m_receiverDelivered = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "SMS has been delivered - onReceive with Code " + getResultCode());
                // Only OK and CANCELED are logged here; other codes produce no log beyond the line
                // above.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        logger.d(TAG, "SMS delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        logger.w(TAG, "SMS not delivered");
                        break;
                }
            }
        };

        ((Context) platformServices.getContext()).registerReceiver(m_receiverDelivered, new IntentFilter(DELIVERED));
    }
}
