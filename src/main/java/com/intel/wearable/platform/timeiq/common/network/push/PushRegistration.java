/*
 * Registers and unregisters this device on the push server. The interactive flow has two steps.
 * registerWithSms sends a hashed id, the push token, an RSA public key and the platform type, plus
 * the phone for an SMS, and saves the phone in preferences on success. validateSmsCode then
 * commits with the SMS code and sets the registered flag that PushNotification checks before
 * sending. silentRegisterWithUserId registers with the authenticated user's identifier on a
 * background thread and only logs the result. unRegister clears the saved phone and flag. getToken
 * chooses between the current and a refreshed platform token.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.push.PlatformType;
import com.intel.wearable.platform.timeiq.push.TSOCheckPushToken;
import com.intel.wearable.platform.timeiq.push.TSOCheckPushTokenResponse;
import com.intel.wearable.platform.timeiq.push.TSOPushCommitRegistrationRequest;
import com.intel.wearable.platform.timeiq.push.TSOPushRegisterRequest;
import com.intel.wearable.platform.timeiq.push.TSOPushUnregisterRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is a implementation of IPushRegisration
 * It registers and unregisters this device on the push server
 */
public class PushRegistration implements IPushRegistration {


    public static final String TAG = "PUSH_PushRegistration";
    private final ITSOLogger m_logger;
    private final IHttpProvider m_httpProvider;
    private final IPushPlatformTokenProvider m_gcm;
    /**
     * Supplies the platform push token: the current one, a refreshed one, or deletes it.
     */
    private final IPushEnginePrefManager m_prefManager;
    private final IDeviceInfo m_deviceInfo;
    private final IPlatformPhoneNumberUtils m_phoneNumberUtils;
    private final ICryptUtils m_cryptUtils;
    private final IAuthorizationManager m_authMgr;
    private final ICertificatesManager m_certificatesManager;
    private final ICertificatesAliasManager m_certificatesAliasManager;

    //executes operations in a single background thread.
    private ExecutorService execService = Executors.newSingleThreadExecutor();


    /**
     * All collaborators are injected here; the other two constructors resolve them from
     * ClassFactory.
     */
    public PushRegistration(ITSOLogger logger, IHttpProvider httpProvider, IPushPlatformTokenProvider gcm, IPushEnginePrefManager prefManager,
                            IDeviceInfo deviceInfo, IPlatformPhoneNumberUtils phoneNumberUtils, ICryptUtils cryptUtils, IAuthorizationManager authMgr,
                            ICertificatesManager certificatesManager, ICertificatesAliasManager certificatesAliasManager) {
        m_logger = logger;
        m_httpProvider = httpProvider;
        m_gcm = gcm;
        m_prefManager = prefManager;
        m_deviceInfo = deviceInfo;
        m_phoneNumberUtils = phoneNumberUtils;
        m_cryptUtils = cryptUtils;
        m_authMgr = authMgr;
        m_certificatesManager = certificatesManager;
        m_certificatesAliasManager = certificatesAliasManager;
    }


    public PushRegistration() {
        this(ClassFactory.getInstance());
    }

    public PushRegistration(ClassFactory cf) {
        this(CommonClassPool.getTSOLogger(), cf.resolve(IHttpProvider.class), cf.resolve(IPushPlatformTokenProvider.class), cf.resolve(IPushEnginePrefManager.class),
                cf.resolve(IDeviceInfo.class), cf.resolve(IPlatformPhoneNumberUtils.class), cf.resolve(ICryptUtils.class),
                cf.resolve(IAuthorizationManager.class), cf.resolve(ICertificatesManager.class), cf.resolve(ICertificatesAliasManager.class));
    }

    /**
     * Registers this device on the push server with the given phone number, which the server validates by SMS.
     * On success the phone number is saved in the preferences.
     *
     * @return true if the server accepted the registration request
     */
    @Override
    public boolean registerWithSms(String userId, final String inPhoneNumber) {


        boolean success;

        //STEP 0: check phone format
        if (inPhoneNumber == null) {
            success = false;
        }
        //phone must be in national format (not E164) , as server assumes that country code is delivered in a separater property.
        else {

            // Normalization happens before the format check, so the "+" test applies to the
            // normalized form, not the raw input.
            String inPhone = m_phoneNumberUtils.normalizeNumber(inPhoneNumber);

            if (inPhone.startsWith("+")) {
                m_logger.w(TAG, "Invalid phone format, should be in National format");
                success = false;
            }
            //phone looks OK
            else {
                //get rid of zero at the beginning (if still present) in-order to make sure same produced SHA1 is produced regardless the zero
                String validatedLocalNumber = inPhone.replaceFirst("^0+(?!$)", "");

                //STEP 1: directly register user on server with validation n SMS content
                PlatformType type = PlatformType.valueOf(m_deviceInfo.getOSType());
                // getToken itself calls the server, and may refresh the platform token before
                // registration proceeds.
                String registrationId = getToken();

                // A null or empty token ends registration with false before any key work or
                // registration request.
                if (!(registrationId == null || registrationId.isEmpty())) {
                    // E.g. userId "44" and input "07700900123" give validatedLocalNumber
                    // "7700900123" and secondaryId SHA1("447700900123"); the same concatenation is
                    // sent as the SMS phone.
                    String secondaryId = m_cryptUtils.SHA1(userId + validatedLocalNumber);
                    // Key generation errors are only logged here; the public key lookup right
                    // after is what decides whether to continue.
                    generateAndStorePPKIfNotExist();

                    String publicKey;
                    try {
                        publicKey = m_certificatesManager.getPublicKey(m_certificatesAliasManager.getCertAlias());
                    } catch (Exception e) {
                        m_logger.e(TAG, "Failed to get public key", e);
                        // Without a public key the method returns false immediately and no request
                        // is sent.
                        return false;
                    }
                    TSOPushRegisterRequest request = new TSOPushRegisterRequest(secondaryId, registrationId, publicKey, type);
                    //set phone for validation SMS
                    request.setPhone(userId + validatedLocalNumber); //userId (most probably CountryCode) + PhoneNumber

                    ResultData<TSOCloudResponse> response = m_httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudRegisterDeviceTokenWithValidationUrl);
                    // Both the transport result and the server's success flag must hold; otherwise
                    // nothing is saved.
                    if (response.isSuccess() && response.getData().getSuccess()) {
                        //STEP 2: all succeeded , insert to prefManager number
                        m_prefManager.savePhoneNumber(userId, validatedLocalNumber);
                        success = true;

                    } else {
                        m_logger.e(TAG, "Failed to silentRegister device token");
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
        }

        return success;

    }

    /**
     * Second step after registerWithSms: the commit request carries only the code.
     */
    @Override
    public boolean validateSmsCode(String code) {

        boolean success;

        // A null or empty code returns false without contacting the server.
        if (code == null || code.isEmpty()) {
            success = false;
        } else {

            //step 1: send code validaion request to server

            TSOPushCommitRegistrationRequest request = new TSOPushCommitRegistrationRequest();
            request.setCode(code);
            ResultData<TSOCloudResponse> response = m_httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudValidateRegistrationUrl);
            if (response.isSuccess() && response.getData().getSuccess()) {
                //step 2: if succeeded , so we mark this preference as registered on server
                m_prefManager.saveRegistered(true);
                success = true;

            } else {
                m_logger.e(TAG, "Failed to silentRegister device token");
                success = false;
            }
        }
        return success;
    }

    /**
     * Token deletion happens first and regardless of the outcome, so the token is deleted even
     * when the method then returns false for a missing user name.
     */
    @Override
    public boolean unRegister(boolean deleteFromServer, boolean deleteToken) {

        boolean success;

        TSOUserInfo userInfo = m_authMgr.getUserInfo();
        if (deleteToken) {
            m_gcm.deleteToken();
        }

        m_logger.d(TAG, "App going to user this ID " + (userInfo != null ? userInfo.getUserName() : null) + " for push un Register");
        if (userInfo == null || userInfo.getUserName() == null || userInfo.getUserName().isEmpty()) {
            success = false;
        } else {

            // The unregister id is the SHA1 of the authenticated user name.
            String secondaryId = m_cryptUtils.SHA1(userInfo.getUserName());
            TSOPushUnregisterRequest request = new TSOPushUnregisterRequest(secondaryId);
            ResultData<TSOCloudResponse> response = m_httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudUnRegisterDeviceUrl);

            // With deleteFromServer true the local state is cleared whatever the server answers;
            // the unregister request is still sent either way.
            if (deleteFromServer || (response.isSuccess() && response.getData().getSuccess())) {
                // Empty phone parts and a false flag make PushNotification reject further sends
                // until registration is repeated.
                m_prefManager.savePhoneNumber("", "");
                m_prefManager.saveRegistered(false);
                success = true;
            } else {
                m_logger.e(TAG, "Failed to unRegister device");

                success = false;
            }
        }
        return success;
    }


    /**
     * Catches and logs any exception so callers continue; a missing key then shows up when they
     * fetch the public key.
     */
    private void generateAndStorePPKIfNotExist(){

        try {
            m_certificatesManager.generateRsaPpk(m_certificatesAliasManager.getCertAlias());
        } catch (Exception e) {
            m_logger.e(TAG, "Failed to generate push certificates", e);
        }

    }


    /**
     * Returns at once; the work runs on the single-thread executor, so repeated calls run one at a
     * time in submission order. Preferences are not changed.
     */
    @Override
    public void silentRegisterWithUserId() {

        execService.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    generateAndStorePPKIfNotExist();

                    PlatformType type = PlatformType.valueOf(m_deviceInfo.getOSType());
                    // If the key lookup fails, publicKey stays null and registration still
                    // proceeds with it.
                    String publicKey = null;

                    try {
                        publicKey = m_certificatesManager.getPublicKey(m_certificatesAliasManager.getCertAlias());


                    } catch (Exception e) {
                        m_logger.e(TAG, "Failed to get public key", e);
                    }

                    String registrationId = getToken();

                    TSOUserInfo userInfo = m_authMgr.getUserInfo();
                    m_logger.d(TAG, "App going to use this ID " + (userInfo != null ? userInfo.getIdentifier() : null) +" for push purposes");
                    // Either a missing token or a missing user identifier skips the request and
                    // only logs an error.
                    if ((registrationId == null || registrationId.isEmpty()) || (userInfo == null || userInfo.getIdentifier() == null || userInfo.getIdentifier().isEmpty())) {
                        m_logger.e(TAG, "Device push token or userId is empty");
                    } else {
                        TSOPushRegisterRequest request = new TSOPushRegisterRequest(userInfo.getIdentifier(), registrationId, publicKey, type);
                        ResultData<TSOCloudResponse> response = m_httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudRegisterDeviceTokenUrl);
                        // Also guards against a null response before reading it.
                        boolean bSucceeded = (response != null && response.isSuccess() && response.getData().getSuccess());
                        m_logger.i(TAG, "Silent registration result is " + bSucceeded);
                    }
                } catch (Exception e) {
                    // Without this catch, an exception would be captured in the discarded Future
                    // from submit and never logged.
                    m_logger.e(TAG, "Runnable Exception:", e);
                }
            }
        });
    }

    /**
     * Asks the server whether the current push token is up to date.
     * According to the answer it returns the current token or a newly generated one.
     *
     * @return the push token to use
     */
    private String getToken() {
        String validToken;
        try {
            TSOCheckPushToken checkPushTokenRequest = new TSOCheckPushToken();
            ResultData<TSOCheckPushTokenResponse> response = m_httpProvider.sendAndReceive(checkPushTokenRequest, TSOCheckPushTokenResponse.class, HttpProviderSettings.m_TSOCloudCheckPushTokenUrl);
            // A failed exchange or missing body falls to the else branch and returns the current
            // token.
            if (response.isSuccess() && response.getData() != null) {
                m_logger.d(TAG, "CheckPushToken Request successfully sent to server");
                m_logger.d(TAG, "CheckPushToken Response is " + response.getData().getType());
                // Only PUSH_TOKEN_DISABLED triggers a refresh. Every other answer, including
                // unknown ones, keeps the current token.
                switch (response.getData().getType()) {
                    case PUSH_TOKEN_DISABLED:
                        m_logger.d(TAG, "token on server disabled, will generate new token ");
                        validToken = m_gcm.refreshAndGetNewToken();
                        break;
                    case PUSH_TOKEN_UP_TO_DATE:
                        m_logger.d(TAG, "the token is  up to date, return current token");
                        validToken = m_gcm.getCurrentToken();
                        break;
                    case USER_STILL_NOT_REGISTERED:
                        m_logger.d(TAG, "user still not registered on push service, return current token");
                        validToken = m_gcm.getCurrentToken();
                        break;
                    case GENERAL_PROBLEM:
                        m_logger.e(TAG, "General problem occurred on server, return current token");
                        validToken = m_gcm.getCurrentToken();
                        break;
                    default:
                        m_logger.e(TAG, "Unknown error code, return current token");
                        validToken = m_gcm.getCurrentToken();
                        break;

                }
            } else {
                m_logger.e(TAG, "CheckPushToken Request failed (probably due to network issue or server problem), return current token");
                validToken = m_gcm.getCurrentToken();
            }

        } catch (Exception e) {
            m_logger.e(TAG, "General failure in getToken() function", e);
            // Any exception also falls back to the current token, which may be null or empty;
            // callers check for both.
            validToken = m_gcm.getCurrentToken();
        }

        return validToken;
    }


}
