/*
 * Sends SMS messages through a cloud HTTP service, either at once or scheduled for a given time,
 * and cancels scheduled ones by message id. Every send goes through buildRequest, which fills in
 * the id and schedule and adds a country code to numbers without one, and then posts to the SMS
 * URL. The constructor registers the sender with the internal message engine. The sender therefore
 * receives push messages there and posts SMS_SENT reports back: right after an immediate send, and
 * from onReceive whenever a pushed TSOSMSResponse arrives.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.sms;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.PushInternalMessage;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.push.SMSErrorType;
import com.intel.wearable.platform.timeiq.push.TSODeleteSMSRequest;
import com.intel.wearable.platform.timeiq.push.TSOSMSRequest;
import com.intel.wearable.platform.timeiq.push.TSOSMSResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.UUID;

/**
 * Server sms sender.
 */
public class ServerSmsSender implements IMessageListener, IDelayedSMSSender, ISMSSender {

    private static final String TAG = "ServerSmsSender";

    /**
     * Both endpoints are read once from HttpProviderSettings when the class is initialised.
     */
    private static final String SMS_URL = HttpProviderSettings.m_TSOCloudScheduledSMSURL;

    private static final String CANCEL_SMS_URL = HttpProviderSettings.m_TSOCloudDeleteSMSJobURL;

    private final ITimeUtil_ISO8601 timeUtil;
    private final ITSOLogger logger;

    private final IInternalMessageEngine internalMessageEngine;
    private final IHttpProvider httpProvider;
    private final IPushEnginePrefManager prefManager;
    private final IPlatformPhoneNumberUtils phoneUtils;

    /**
     * Creates the sender with dependencies from the default class factory.
     */
    public ServerSmsSender() {

        this(ClassFactory.getInstance());
    }


    /**
     * Creates the sender with dependencies resolved from the given class factory.
     *
     * @param classFactory - class factory
     */
    public ServerSmsSender(ClassFactory classFactory) {

        this(classFactory.resolve(ITimeUtil_ISO8601.class), classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IInternalMessageEngine.class), classFactory.resolve(IHttpProvider.class)
                , classFactory.resolve(IPushEnginePrefManager.class),classFactory.resolve(IPlatformPhoneNumberUtils.class));

    }

    /**
     * Creates the sender and registers it with the internal message engine.
     *
     * @param timeUtil              - time util
     * @param logger                - logger
     * @param internalMessageEngine - internal message engine
     * @param  httpProvider         - http provider
     * @param pushEnginePrefManager - push engine pref manager
     * @param phoneUtils            - phone number utils
     */
    public ServerSmsSender(ITimeUtil_ISO8601 timeUtil, ITSOLogger logger,
            IInternalMessageEngine internalMessageEngine, IHttpProvider httpProvider, IPushEnginePrefManager pushEnginePrefManager
    ,IPlatformPhoneNumberUtils phoneUtils) {
        this.timeUtil = timeUtil;
        this.logger = logger;
        this.internalMessageEngine = internalMessageEngine;
        this.httpProvider = httpProvider;
        this.prefManager = pushEnginePrefManager;
        this.phoneUtils = phoneUtils;
        // Registration comes after every field is set, so an onReceive call delivered straight
        // away finds the logger and engine ready.
        internalMessageEngine.register(this);
    }

    /**
     * Use a string message id to be able to know if it succeeded.
     */
    @Override
    public boolean sendTextSms(String phoneNumber, String message,String messageId) {
        // A null schedule makes buildRequest send "now". The outcome is then published as an
        // SMS_SENT report, SENT on success and GENERIC_FAILURE otherwise, before it is returned.
        boolean success = sendDelayedTextSms(phoneNumber, message, messageId, null);
        SMSSentStatus status = success ? SMSSentStatus.SENT : SMSSentStatus.GENERIC_FAILURE;
        // The report carries messageId exactly as passed; when that is null, the temporary id
        // buildRequest generates for the request does not appear here.
        MessageImpl va = new MessageImpl<>(InnerMessageType.SMS_SENT, new SMSSentMessage(messageId, phoneNumber, status));
        internalMessageEngine.addMessage(va);

        return success;
    }

    /**
     * Use a string message id to be able to know if it succeeded.
     */
    @Override
    public boolean sendDelayedTextSms(String phoneNumber, String message,String messageId,Long scheduledTime) {
        TSOSMSRequest tsoSmsRequest = buildRequest(phoneNumber, message, messageId, scheduledTime);
        logger.d(TAG, "sending delayed sms message: " + tsoSmsRequest);

        ResultData result = httpProvider.sendAndReceive(tsoSmsRequest, TSOSMSResponse.class,
                SMS_URL);
        // getData() may be null; the return check below covers that case.
        TSOSMSResponse tsoSmsResponse = (TSOSMSResponse) result.getData();

        logger.d(TAG, "got sms server response result is " + result.getResultCode() + " and response is: "
                + tsoSmsResponse);

        // Success needs all three: a successful HTTP result, a non-null body, and an error type
        // other than FAILED. Any other error type counts as success.
        return result.isSuccess() && tsoSmsResponse != null &&
                tsoSmsResponse.getErrorType() != SMSErrorType.FAILED;
    }

    @Override
    public boolean cancelSms(String messageId) {
        TSODeleteSMSRequest tsoDeleteSMSRequest = new TSODeleteSMSRequest();
        // A null id fails at once, without an HTTP call.
        boolean isValidRequest = (messageId != null);
        if (isValidRequest) {
            tsoDeleteSMSRequest.setMsgId(messageId);
            logger.d(TAG, "sending cancel delayed sms message: " + tsoDeleteSMSRequest);
            ResultData result = httpProvider.sendAndReceive(tsoDeleteSMSRequest, TSOCloudResponse.class, CANCEL_SMS_URL);
            TSOCloudResponse cloudResponse = (TSOCloudResponse) result.getData();
            logger.d(TAG, "got sms cancel response result is " + result.getResultCode() + " and respose is: "
                    + cloudResponse);
            // True only when the HTTP call succeeded, a body came back and that body reports
            // success.
            isValidRequest = result.isSuccess() && cloudResponse != null &&
                    cloudResponse.getSuccess();
        }
        return isValidRequest;
    }

    @Override
    public void onReceive(IMessage message) {

        // Only push messages are examined, and their payload must be a PushInternalMessage. Only
        // an inner TSOSMSResponse leads to a report; other data is ignored.
        if (message.getType() == InnerMessageType.PUSH_MESSAGE_RECEIVED) {
            IMappable data = ((PushInternalMessage) message.getData()).getData();

            if (data instanceof TSOSMSResponse) {

                TSOSMSResponse tsoSmsPushNotification = (TSOSMSResponse) data;
                logger.d(TAG, "got delayed sms push message response: " + tsoSmsPushNotification);
                String messageId = tsoSmsPushNotification.getMsgId();
                // Same rule as sendDelayedTextSms: FAILED maps to GENERIC_FAILURE and every other
                // error type to SENT.
                SMSSentStatus status =
                        tsoSmsPushNotification.getErrorType() == SMSErrorType.FAILED ? SMSSentStatus.GENERIC_FAILURE
                                : SMSSentStatus.SENT;
                // The push carries no destination number, so the report's phone is null and
                // listeners must match it by message id.
                MessageImpl va = new MessageImpl<>(InnerMessageType.SMS_SENT, new SMSSentMessage(messageId, null, status));
                internalMessageEngine.addMessage(va);
            }
        }
    }

    private TSOSMSRequest buildRequest(String phoneNumber, String msg,String messageId,Long scheduledTime) {
        // "now" is the schedule value for an immediate send; a given time is turned from
        // milliseconds into an ISO 8601 string by timeUtil.
        String scheduleTimeString = "now";
        if (scheduledTime != null) {//schedule the time to be sent
            scheduleTimeString = timeUtil.millisAsISO(scheduledTime);
        }
        String msgId = messageId;
        // A null id is replaced by a random UUID so the request always has one; the caller does
        // not get this id back.
        if (messageId == null) {//generate tmp msg id
            msgId = generateTmpId();
        }

        TSOSMSRequest tsoSmsRequest = new TSOSMSRequest();
        String phoneNumberNormalized = phoneUtils.normalizeNumber(phoneNumber);
        // Numbers that already start with + are used as normalized; the others get the stored
        // country code prepended.
        if (!phoneNumberNormalized.startsWith("+")) {
            // no country code in the number - prepend the country code from the prefs
            String phoneNumberStripped = phoneNumberNormalized.replaceFirst("^0+(?!$)", ""); // trim leading zeros
            // The regex drops leading zeros, but its lookahead keeps a final character, so "0541"
            // becomes "541" and "000" becomes "0" rather than empty. The result is appended to
            // getCountryCode() as it stands, with no separator.
            phoneNumberNormalized = prefManager.getCountryCode() + phoneNumberStripped;
        }
        tsoSmsRequest.setPhoneNumber(phoneNumberNormalized);
        tsoSmsRequest.setMessage(msg);
        tsoSmsRequest.setMsgId(msgId);
        tsoSmsRequest.setScheduleTime8601(scheduleTimeString);
        return tsoSmsRequest;
    }

    /**
     * Random UUID string, used only when the caller gave no message id.
     */
    private String generateTmpId() {
        return UUID.randomUUID().toString();
    }

}
