/*
 * Sends HTTP requests through subclass transport hooks and turns the answers into ResultData,
 * adding blocking, retries and error-state reporting. shouldBlockNetworkAccess lets only certain
 * URLs through while device state says the server is disconnected or the version unsupported.
 * Object payloads retry on 503 or a null response; stream payloads retry on 503 by rewinding a
 * marked body. A final response is checked for 401 and passed to processResponse, which maps HTTP
 * codes to ResultCode and posts ERROR_STATE_CHANGE messages to the internal engine when an error
 * state flips.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.NetworkType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.HttpResDataObj;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class AHttpProvider implements IHttpProvider {

    protected static final String TAG = "TSO AHttpProvider";
    /**
     *  the string that is exposed.
     */
    public static final String REQUEST_IS_BLOCKED = "Request is blocked";

    /**
     * Attempts per request: the Object path sends at most this many times, while the stream path
     * sends once plus up to this many retries on 503.
     */
    protected static final int NUMBER_OF_RETRIES = 3;
    /**
     * Backoff wait in ms is 1000 * NUMBER_OF_RETRIES / retriesLeft / WAIT_DIVISOR: 500 with 3
     * left, 750 with 2, 1500 with 1.
     */
    protected static final float WAIT_DIVISOR = 2.0f;
    /**
     * A 426 answer maps to ERROR_UNSUPPORTED_VERSION, which raises the UNSUPPORTED_VERSION error
     * state; 429 and 413 map to GENERAL_SERVER_ERROR with an error log.
     */
    protected static final int HTTP_UNSUPPORTED_VERSION = 426;
    protected static final int HTTP_QUOTA_API_LIMIT = 429;
    protected static final int HTTP_REQUEST_ENTITY_TOO_LARGE = 413;

    /**
     * When true, requests sleep m_nDebugSlowNetworkDelay ms (5000 by default) before sending; only
     * setupDebugSettings changes it.
     */
    protected boolean m_bDebugSimulateSlowNetwork = false;
    protected int m_nDebugSlowNetworkDelay = 5000;

    protected ITSOLogger m_logger;

    protected IBuildPrefs m_buildPrefs;
    /**
     * Every error-state change and the logged-out notice are posted here as messages.
     */
    protected IInternalMessageEngine m_internalMessageEngine;
    protected IPlatformServices m_platformServices;
    protected IDeviceStateManager m_deviceStateManager;
    protected IJSONUtils m_JSONUtils;
    protected IPlatformDebugUtils mDebugUtils;


    /**
     * Resolves each collaborator from the ClassFactory singleton at construction time.
     */
    protected AHttpProvider() {
        if (m_logger==null) m_logger= ClassFactory.getInstance().resolve(ITSOLogger.class);
        if (m_buildPrefs==null) m_buildPrefs= ClassFactory.getInstance().resolve(IBuildPrefs.class);
        if (m_internalMessageEngine==null) m_internalMessageEngine= ClassFactory.getInstance().resolve(IInternalMessageEngine.class);
        if (m_platformServices==null) m_platformServices= ClassFactory.getInstance().resolve(IPlatformServices.class);
        if (m_deviceStateManager==null) m_deviceStateManager= ClassFactory.getInstance().resolve(IDeviceStateManager.class);
        if (m_JSONUtils==null) m_JSONUtils= ClassFactory.getInstance().resolve(IJSONUtils.class);
        if (mDebugUtils == null) {
            mDebugUtils = ClassFactory.getInstance().resolve(IPlatformDebugUtils.class);
        }
    }

    @Override
    public abstract void setNetworkCredentials(Object credentials);

    @Override
    public void setupDebugSettings(IUserPrefs preferences) {
        // The flag changes only when the key is present; the delay value itself is not read from
        // preferences.
        if ( preferences.contains("HttpDebug.SimulateSlowNetwork") ) {
            m_bDebugSimulateSlowNetwork = preferences.getBoolean("HttpDebug.SimulateSlowNetwork");
        }
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type jsonResType, String URL) {
        // Default timeouts come from the build preferences INT_DATA_RETRIEVAL_TIMEOUT and
        // INT_CONNECTION_TIMEOUT.
        return sendAndReceive(request, jsonResType, URL, m_buildPrefs.getInt("INT_DATA_RETRIEVAL_TIMEOUT"), m_buildPrefs.getInt("INT_CONNECTION_TIMEOUT"));
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type jsonResType, String URL, int readTimeout, int connectionTimeout) {
        return sendAndReceive(request,jsonResType,URL,readTimeout,connectionTimeout,NUMBER_OF_RETRIES);
    }

    private <T> ResultData<T> sendAndReceive(Object request, Type jsonResType, String URL, int readTimeout, int connectionTimeout,int retries) {
        mDebugUtils.enforceNonMainThreadExecution(TAG);
        handleNetworkSimulation();

        m_logger.d(TAG, "sending request url:"+URL+" readTimeOut:"+readTimeout+" connectionTimeOut:"+connectionTimeout+" retries:"+retries);

        // Blocked requests are never sent and return GENERAL_NULL_ERROR with REQUEST_IS_BLOCKED as
        // the message, without touching error states.
        if (!shouldBlockNetworkAccess(URL)) {
            HttpResDataObj httpRes = null;
            boolean bDone = true;
            // Headers are built once and reused for every attempt of this request.
            Map<String, String> headers = addHeaders();
            // bDone stays true while another attempt is wanted and becomes false on any non-503
            // response; each pass then decrements retries and the loop stops at zero.
            do {
                // A null result from the subclass is treated as a timeout.
                httpRes = sendAndReceiveImpl(URL, headers, request, readTimeout, connectionTimeout);
                if (httpRes != null) {
                    // Example with 3 retries and steady 503 answers: waits 500 ms, then 750 ms,
                    // then 1500 ms, and after the third 503 the loop ends and that response goes
                    // to processResponse.
                    if (httpRes.getHttpCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        // server is saying that it is busy. try again after some delay if retries is not yet over
                        long waitInterval = (long) (1000.0f * ((float) NUMBER_OF_RETRIES / (1.0f * retries) / WAIT_DIVISOR));
                        m_logger.d(TAG, "Server is busy , retrying after " + waitInterval + ", attempt " + retries);
                        try {
                            Thread.sleep(waitInterval);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        bDone = false;
                    }
                } else {
                    // Each timeout widens the read timeout by the connection timeout, e.g. read
                    // 10000 and connection 5000 give 15000, then 20000 on later attempts.
                    readTimeout = readTimeout + connectionTimeout;
                    m_logger.d(TAG, "Request timed-out - next readTimeOut:" + readTimeout + " retries left:" + (retries - 1));
                }
            } while (bDone && --retries > 0);

            // httpRes holds only the last attempt's result, so a 503 followed by a timeout ends as
            // null.
            if (httpRes==null && retries<=0)
                m_logger.e(TAG,"Request timeout error - retires drained."+retries);

            if (httpRes!=null) {
                // A 401 may clear credentials and post CLOUD_USER_NOT_LOGGED before the body is
                // processed.
                handleUnauthorized(httpRes.getHttpCode());
                return processResponse(httpRes, jsonResType, URL);
            }
            else
                return new ResultData<>(ResultCode.GENERAL_NULL_ERROR, "Response is null", null);
        }

        m_logger.d(TAG, "Request is blocked!!");
        return new ResultData<>(ResultCode.GENERAL_NULL_ERROR, REQUEST_IS_BLOCKED, null);
    }

    private Map<String, String> addHeaders() {
        // getRequestHeaders must return a mutable map, since the network-type header is put into
        // it.
        Map<String, String> headers = getRequestHeaders();

        final boolean isWifi = m_deviceStateManager.isNetworkOverWifi();
        // Any connection that is not Wi-Fi is reported as CELL.
        headers.put("x-network-type", isWifi ? NetworkType.WIFI.name() : NetworkType.CELL.name());
        return headers;
    }

    /**
     * Checks run in order: with the server disconnected only the check-token URL passes, otherwise
     * with an unsupported version only the check-for-update URL passes; a null URL passes in both
     * cases. Example: server connected but version unsupported, so a request to any other URL is
     * blocked.
     */
    private boolean shouldBlockNetworkAccess(String URL) {
        boolean bBlocked = true; // will block network access
        if ( !m_deviceStateManager.isServerConnected() ) {
              if (URL==null || URL.endsWith(HttpProviderSettings.m_TSOCloudCheckTokenURL)) {
                bBlocked = false;  // If request is Check tocket lets Go Through
                m_logger.d(TAG, "Not Blocking Check Token Request");
            } else {
                m_logger.d(TAG, "Blocked network access to any request other than Check Token Request");
            }
        } else if ( !m_deviceStateManager.isVersionSupported() ) {
            if (URL==null || URL.endsWith(HttpProviderSettings.m_TSOCloudCheckForUpdateURL)) {
                bBlocked = false;  // If request is Update Version lets Go Through
                m_logger.d(TAG, "Not Blocking Update Version Request");
            } else {
                m_logger.d(TAG, "Blocked network access to any request other than Update Verison.");
            }
        } else {
            bBlocked = false;
        }

        return bBlocked;
    }

    /**
     * Without an HTTP error the payload is parsed as jsonResType, and a null parse gives
     * RESPONSE_IS_NULL_ERROR with the URL as message; with an error the HTTP code picks the
     * ResultCode, any unlisted code becoming GENERAL_SERVER_ERROR. msg stays empty otherwise.
     */
    private <T> ResultData<T> processResponse(HttpResDataObj httpRes, Type jsonResType, String URL) {
        ResultCode resCode = null;
        String msg = new String();
        T jsonRespObj = null;

        if (!httpRes.hasErrorOccured()) {
            String s = httpRes.getPayload();
            jsonRespObj = m_JSONUtils.fromJson(s, jsonResType);
            if (jsonRespObj != null) {
                resCode = ResultCode.SUCCESS;
            } else {
                resCode = ResultCode.RESPONSE_IS_NULL_ERROR;
                msg = "Sent to URL: " + URL;
            }
        } else {
            TSOLogger.get().w(TAG, "HTTP response error:" + httpRes.getMsg());
            switch (httpRes.getHttpCode()) {
                case HttpURLConnection.HTTP_NO_CONTENT:
                    resCode = ResultCode.NETWORK_HTTP_NO_CONTENT;
                    break;
                case HTTP_UNSUPPORTED_VERSION:
                    resCode = ResultCode.ERROR_UNSUPPORTED_VERSION;
                    break;
                case HTTP_REQUEST_ENTITY_TOO_LARGE:
                    resCode = ResultCode.GENERAL_SERVER_ERROR;
                    m_logger.e(TAG, "Trying to send request that is too large. " + httpRes.getMsg());
                    break;
                case HTTP_QUOTA_API_LIMIT:
                    resCode = ResultCode.GENERAL_SERVER_ERROR;
                    m_logger.e(TAG, "api quota limit reached. " + httpRes.getMsg());
                    break;
                default:
                    resCode = ResultCode.GENERAL_SERVER_ERROR;
                    break;
            }
        }

        // Every processed response, success or not, updates the shared error states.
        reportErrorStates(resCode);

        return new ResultData<>(resCode, msg, jsonRespObj);
    }

    /**
     * Posts ERROR_STATE_CHANGE messages only on transitions, comparing resCode with the states the
     * error state manager already reports active, so repeated failures do not post the same state
     * again.
     */
    private void reportErrorStates(ResultCode resCode) {
        IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
        boolean unSupportedVersion = errorStateManager.isErrorActive(ErrorStateType.UNSUPPORTED_VERSION);

        boolean upgradeNeeded = resCode.equals(ResultCode.ERROR_UNSUPPORTED_VERSION);
        // A 426 while UNSUPPORTED_VERSION is already active falls to the else branch: it is not a
        // server-down code, so active SERVER_DOWN and network states are cleared, and the version
        // state stays because upgradeNeeded is true.
        if (upgradeNeeded && !unSupportedVersion) {
            // Add event that the version is unsupported
            ErrorStateMsg errorStateMsg = new ErrorStateMsg(ErrorStateType.UNSUPPORTED_VERSION,true);
            m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
        }
        else{
            // Both server errors and empty parse results count as the server being down.
            boolean bServerDownError = resCode.equals(ResultCode.GENERAL_SERVER_ERROR) || resCode.equals(ResultCode.RESPONSE_IS_NULL_ERROR);

            boolean serverDownSet = errorStateManager.isErrorActive(ErrorStateType.SERVER_DOWN);
            boolean networkUnavailableSet = errorStateManager.isErrorActive(ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK);

            if (bServerDownError) {
                // When the network is already reported unavailable or the version is unsupported, treat it as not connected
                boolean bIsNetworkConnected = (networkUnavailableSet || unSupportedVersion) ? false : isNetworkConnected();
                if (!bIsNetworkConnected) {
                    if (!networkUnavailableSet) {
                        // Add event that the network is unavailable
                        ErrorStateMsg errorStateMsg = new ErrorStateMsg(ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK,true);
                        m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
                    }
                }
                else {
                    if (!serverDownSet) {
                        // Add event that the service is down
                        ErrorStateMsg errorStateMsg = new ErrorStateMsg(ErrorStateType.SERVER_DOWN,true);
                        m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
                    }
                }
            } else {
                // Other results, including SUCCESS and NETWORK_HTTP_NO_CONTENT, clear each active
                // state except an UNSUPPORTED_VERSION that this 426 confirms.
                ErrorStateMsg errorStateMsg;
                if (serverDownSet) {
                    // Service is up again
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.SERVER_DOWN, false);
                    m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
                }
                if (networkUnavailableSet) {
                    // Network is back
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.TEMPORARY_UNAVAILABLE_NETWORK, false);
                    m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
                }
                if (!upgradeNeeded && unSupportedVersion){
                    errorStateMsg = new ErrorStateMsg(ErrorStateType.UNSUPPORTED_VERSION, false);
                    m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg));
                }
            }
        }
    }

    @Override
    public <T> ResultData<T> sendAndReceive(InputStream inStream, Type jsonResType, String URL) {
        // Marked at its start, so that a retry after 503 can send the whole body again.
        InputStream body = inStream.markSupported() ? inStream : new BufferedInputStream(inStream);
        // Integer.MAX_VALUE lets reset return to the start however many bytes the transport reads;
        // a BufferedInputStream keeps all of them in memory for that.
        body.mark(Integer.MAX_VALUE);
        // Starts with NUMBER_OF_RETRIES retries left, so up to four sends happen while the server
        // keeps answering 503.
        return sendAndReceive(body, jsonResType, URL,NUMBER_OF_RETRIES);
    }

    private <T> ResultData<T> sendAndReceive(InputStream inStream, Type jsonResType, String URL,int retries) {
        mDebugUtils.enforceNonMainThreadExecution(TAG);
        handleNetworkSimulation();

        // Headers are fetched again for each attempt and, unlike the Object path, carry no
        // x-network-type header.
        Map<String,String> headers = getRequestHeaders();

        // Any URL containing TSOAuditService is sent as text/plain.
        if (URL.contains("TSOAuditService")){
            headers.put("Content-Type","text/plain");
        }

        // The stream path applies no blocking rule and reads the result's code at once, so
        // sendAndReceiveStreamImpl must not return null.
        HttpResDataObj httpRes = sendAndReceiveStreamImpl(inStream,headers, URL);
        ResultData<T> res;

        // Same backoff as the Object path, 500, 750, then 1500 ms; once retries reaches 0 a 503
        // falls to the else branch and is processed.
        if ( httpRes.getHttpCode()== HttpURLConnection.HTTP_UNAVAILABLE && retries > 0) {
            // server is saying that it is busy. try again after some delay if needed
            long waitInterval = (long) (1000.0f * ((float) NUMBER_OF_RETRIES / (1.0f * retries) / WAIT_DIVISOR));
            m_logger.d(TAG, "Server is busy , retrying after " + waitInterval + ", attempt " + retries);
            try {
                Thread.sleep(waitInterval);
            } catch (InterruptedException e) {
            }
            // The same stream is passed to the retry, back at its mark. A body that cannot be
            // rewound is not sent again, and the busy answer is processed.
            try {
                inStream.reset();
                res =  sendAndReceive(inStream, jsonResType, URL,retries - 1);
            } catch (IOException e) {
                m_logger.e(TAG, "Failed to rewind the request body", e);
                res =  processResponse(httpRes, jsonResType, URL);
            }
        } else {
            handleUnauthorized(httpRes.getHttpCode());
            res =  processResponse(httpRes, jsonResType, URL);
        }

        return res;
    }

    /**
     * Runs once per call of the private sendAndReceive methods: once per Object request, but once
     * per attempt on the stream path.
     */
    private void handleNetworkSimulation() {

        if ( m_bDebugSimulateSlowNetwork ) {
            m_logger.d(TAG, "handleNetworkSimulation - networkDelay:" + m_nDebugSlowNetworkDelay);
            try {
                Thread.sleep(m_nDebugSlowNetworkDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Consulted only after a server-down result, to decide between reporting the network as
     * unavailable or the server as down.
     */
    protected abstract boolean isNetworkConnected();

    protected abstract HttpResDataObj sendAndReceiveStreamImpl(InputStream inputStream, Map<String,String> headers, String URL);

    /**
     * Returning null signals a timeout and triggers another attempt with a longer read timeout.
     */
    protected abstract HttpResDataObj sendAndReceiveImpl(String URL, Map<String,String> headers, Object payload, int readTimeout, int connectionTimeout);

    /**
     * Called once per Object request and once per stream attempt; the returned map is written
     * into.
     */
    protected abstract Map<String,String> getRequestHeaders();

    @Override
    public void registerListener(IHttpSentDataListener listener) {

    }

    @Override
    public void unRegisterListener(IHttpSentDataListener listener) {

    }
    
    /**
     * Read only on a 401 answer: true just logs, false clears credentials and reports the user as
     * logged out.
     */
    protected abstract boolean isUserLoggedIn();

    private void handleUnauthorized(int errorCode) {
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            m_logger.e(TAG, "got http unauthorized error");
            if (isUserLoggedIn()) {
                m_logger.e(TAG, "user still logged in report general server error");
            } else {
                m_logger.e(TAG, "cannot refresh token, user will need to relogin!!!!");
                unsetCredentials();
                // The message carries null data; listeners learn only that a new login is needed.
                m_internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.CLOUD_USER_NOT_LOGGED, null));
            }
        }
    }

    /**
     * Called before CLOUD_USER_NOT_LOGGED is posted, so credentials are already gone when
     * listeners react.
     */
    protected abstract void unsetCredentials();

}
