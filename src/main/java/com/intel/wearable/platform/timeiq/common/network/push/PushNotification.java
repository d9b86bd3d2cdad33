/*
 * Sends push messages to contacts and schedules push alarms through the cloud server. send and
 * IsPushEnabledForUser first check the preference manager's registered flag and stop with
 * ERROR_MY_DEVICE_NOT_REGISTERED_ON_PUSH_SERVICE when it is false. send wraps the request in a
 * PushExternalMessage and serializes it to JSON. It then sends it with hashed recipient phones,
 * either directly or through the base class's queue-on-failure path. IsPushEnabledForUser posts
 * the same hashed phones to ask the server which are registered. prepareHashPhones makes both
 * paths hash each number in one uniform form.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IPushDelayedRequestDataBase;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.push.FilterRegisteredUsersRequest;
import com.intel.wearable.platform.timeiq.push.IPushMessage;
import com.intel.wearable.platform.timeiq.push.TSOPushAlarmRequest;
import com.intel.wearable.platform.timeiq.push.TSOPushMsgRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Push engine that sends push messages and push alarms through the cloud server
 */
public class PushNotification extends APushNotification
        implements IPushNotification {


    public static final String TAG = "PUSH_PushNotification";
    private final IJSONUtils m_jsonUtil;
    private final IPushEnginePrefManager m_prefManager;
    private final IPlatformPhoneNumberUtils m_phoneUtils;
    private final ICryptUtils m_cryptUtils;
    private final IAuthorizationManager m_authManager;


    /**
     * Resolves every dependency from the global ClassFactory instance.
     */
    public PushNotification() {
        this(ClassFactory.getInstance());
    }

    public PushNotification(ClassFactory cf) {
        // The logger comes from CommonClassPool rather than the factory; everything else is
        // resolved by interface.
        this(CommonClassPool.getTSOLogger(), cf.resolve(IHttpProvider.class), cf.resolve(IJSONUtils.class), cf.resolve(IPushEnginePrefManager.class), cf.resolve(IPlatformPhoneNumberUtils.class) , cf.resolve(ICryptUtils.class), cf.resolve(IAuthorizationManager.class), cf.resolve(IPushDelayedRequestDataBase.class));
    }

    public PushNotification(ITSOLogger logger, IHttpProvider httpProvider, IJSONUtils jsonUtil, IPushEnginePrefManager prefManager, IPlatformPhoneNumberUtils phoneUtils, ICryptUtils cryptUtils, IAuthorizationManager authManager, IPushDelayedRequestDataBase pushRequestDb) {
        // The base class keeps the HTTP provider, delayed-request store and logger; m_httpProvider
        // and m_logger used below are its fields.
        super(httpProvider, pushRequestDb, logger);
        m_jsonUtil = jsonUtil;
        m_prefManager = prefManager;
        m_phoneUtils = phoneUtils;
        m_cryptUtils = cryptUtils;
        m_authManager = authManager;
    }

    /**
     * Returns early with an error if the device is unregistered or the recipient has no phones.
     * Otherwise it builds one request addressed to all of the recipient's hashed phones at once.
     */
    @Override
    public Result send(ContactInfo recipient, IPushMessage pushRequest, String messageId, boolean queueOnFailure) {

        // trying to push request to all recipient's phone numbers

        if (m_prefManager.isRegistered() == false) {
            m_logger.i(TAG, "User still not registered this device , push messaging is disabled");
            return new Result(ResultCode.ERROR_MY_DEVICE_NOT_REGISTERED_ON_PUSH_SERVICE);
        }

        String senderUserName = m_prefManager.getMyPhoneNumber();
        String senderCountryCode = m_prefManager.getCountryCode();
        // The sender id is the stored country code and phone number concatenated with no
        // separator, e.g. "44" and "7700900123" give "447700900123".
        String senderId = senderCountryCode + senderUserName;
        Collection<PhoneNumber> phonesCollection = recipient.getPhoneNumbers();
        // An empty or null phone collection yields ERROR_FAILED_TO_SEND_PUSH here, whereas
        // IsPushEnabledForUser reports ERROR_CONTACT_MISSING_PHONE_NUMBER for the same case.
        if (phonesCollection == null || phonesCollection.size() <= 0) {
            m_logger.d(TAG, "Recipient Phone number not set");
            return new Result(ResultCode.ERROR_FAILED_TO_SEND_PUSH);
        }

        // The runtime class of the request travels alongside it inside the serialized envelope.
        PushExternalMessage pushMessage = new PushExternalMessage(pushRequest.getClass(), senderId, pushRequest);
        String serializedRequest = m_jsonUtil.toJson(pushMessage);
        TSOPushMsgRequest request = new TSOPushMsgRequest(prepareHashPhones(phonesCollection), serializedRequest, 0, messageId);
        Result response;

        // With queueOnFailure the inherited sendOrQueueOnFailure is used, so a failed send can be
        // retried later through the delayed-request store. Otherwise a failure is simply returned.
        if (queueOnFailure) {
            //send request , and add to queue if failed
           response = sendOrQueueOnFailure(request);
        } else {
            response = send(request);

        }
        return response;
    }


    /**
     * Returns whatever Result checkRegisteredUsers produces for the recipient's hashed phones.
     */
    @Override
    public Result IsPushEnabledForUser(ContactInfo recipient) {

        // checking if user registered on Push server

        m_logger.d(TAG, "IsPushEnabledForUser()");

        if (m_prefManager.isRegistered() == false) {
            m_logger.d(TAG, "My device still not registered on push service , push messaging is disabled");
            return new Result(ResultCode.ERROR_MY_DEVICE_NOT_REGISTERED_ON_PUSH_SERVICE);
        }

        Collection<PhoneNumber> phoneNumbers = recipient.getPhoneNumbers();

        if (phoneNumbers == null || phoneNumbers.size() <= 0) {
            m_logger.d(TAG, "Recipient Phone number not set");
            return new Result(ResultCode.ERROR_CONTACT_MISSING_PHONE_NUMBER);
        }

        m_logger.d(TAG, "Recipient phones: " + phoneNumbers.toString());

        FilterRegisteredUsersRequest request = new FilterRegisteredUsersRequest(prepareHashPhones(phoneNumbers));
        Result result = checkRegisteredUsers(request);

        m_logger.d(TAG, "checkRegisteredUsers() response is " + result.getResultCode());
        return result;
    }

    /**
     * Does not check the push registration flag; it only needs a non-empty user identifier from
     * the authorization manager, which becomes the alarm's target.
     */
    @Override
    public Result schedulePushAlarm(String alarmTitle, String alarmMessage, String alarmId) {
        TSOUserInfo userInfo = m_authManager.getUserInfo();
        if (userInfo == null || userInfo.getIdentifier() == null || userInfo.getIdentifier().isEmpty()) {
            m_logger.e(TAG, "Missing user identifier");
            return new Result(ResultCode.ERROR_FAILED_TO_SEND_PUSH_ALARM);
        }
        TSOPushAlarmRequest request = new TSOPushAlarmRequest(userInfo.getIdentifier(), alarmTitle, alarmMessage, alarmId);
        ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudSendPushMessageUrl);
        // Success requires both a successful HTTP exchange and the success flag in the server's
        // response body.
        if (result.isSuccess() && result.getData().getSuccess()) {
            m_logger.i(TAG, "Push Alarm sent successfully");
            return new Result(ResultCode.SUCCESS);
        } else {
            m_logger.e(TAG, "Failed to send push alarm");
            return new Result(ResultCode.ERROR_FAILED_TO_SEND_PUSH_ALARM);
        }

    }


    /**
     * Returns one SHA1 per phone, in the collection's iteration order, keeping duplicates. Numbers
     * already starting with "+" are hashed as normalized. Others lose their leading zeros and get
     * the stored country code prefixed, so "0541234567" and "541234567" hash identically.
     */
    private List<String> prepareHashPhones(Collection<PhoneNumber> contactPhones) {
        List<String> values = new ArrayList<String>();
        for (PhoneNumber phoneNumber : contactPhones) {

            //From time to time we have phones numbers without a + in front
            //here we try to normalize those
            String fullPhone = phoneNumber.getFullPhoneNumber();
            String phoneNormalized = m_phoneUtils.normalizeNumber(fullPhone);

            if (phoneNormalized.startsWith("+")) {
                values.add(m_cryptUtils.SHA1((phoneNormalized)));
            } else {
                //get rid of zero at the beginning (if still present) in-order to make it uniform (to make sure same produced SHA1 is produced regardless the zero )
                String removedPrefixZeroPhoneNumber = phoneNormalized.replaceFirst("^0+(?!$)", "");

                // The country code is read from preferences on every iteration.
                phoneNormalized = m_prefManager.getCountryCode() + removedPrefixZeroPhoneNumber;
                values.add(m_cryptUtils.SHA1(phoneNormalized));
            }
        }
        return values;
    }


}
