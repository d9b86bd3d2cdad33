/*
 * Keeps the set of currently active error states, updated from inner ERROR_STATE_CHANGE messages,
 * and answers queries about it. onReceive adds a type on a start message and removes it on an end
 * message; only when the set really changes does it audit the change with the current time and
 * forward the message to the external message engine as MessageType.ERROR_STATE_CHANGE. Reads and
 * updates of the set synchronize on the shared lock object. The class also offers a server health
 * check through the inherited token check and a query for the latest app version over the HTTP
 * provider.
 */
package com.intel.wearable.platform.timeiq.common.errorstatehandling;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.AHttpTransmitter;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.protocol.request.TSOVersionRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSOLatestAppVersionResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This is the Error State handler, that cares about the current status of all error states. Any other module can query
 * this object, to know the current state of any Error State
 * This class is an observer of messages, and will react to messages that require the status of an error state to be
 * updated.
 *
 */
public class ErrorStateManager extends AHttpTransmitter implements IErrorStateManager, IMessageListener {

    // Access is guarded by lock
    protected Set<ErrorStateType> currentErrorStates = new HashSet<>();
    /**
     * Monitor for currentErrorStates used by getCurrentErrorStates, isErrorActive and onReceive;
     * it is static, and every constructor assigns it a fresh Object.
     */
    private static Object lock;

    protected final IExternalMessageEngine msgHandler;
    protected final IInternalMessageEngine internalMsgHandler;
    protected final ITSOLogger logger;
    protected final IAuditManager auditManager;
    protected final ITSOTimeUtil timeUtil;
    protected final IDeviceInfo deviceInfo;
    protected final IHttpProvider httpProvider;

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "ErrorStateManager_";

    /**
     * Resolves each dependency from the ClassFactory singleton, in the order the full constructor
     * takes them, so those types must be registered there before this runs.
     */
    public ErrorStateManager() {
        this(ClassFactory.getInstance().resolve(IExternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(ITSOLogger.class),
                ClassFactory.getInstance().resolve(IAuditManager.class),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(IDeviceInfo.class),
                ClassFactory.getInstance().resolve(IHttpProvider.class));
    }

    /**
     * Hook from AHttpTransmitter; it points the inherited m_url at the cloud audit address from
     * HttpProviderSettings.
     */
    @Override
    protected void init() {
        m_url = HttpProviderSettings.m_TSOCloudAuditURL;
    }

    public ErrorStateManager(IExternalMessageEngine msgHandler,
    		IInternalMessageEngine internalMsgHandler,
    		ITSOLogger logger,
    		IAuditManager auditManager,
    		ITSOTimeUtil timeUtil,
    		IDeviceInfo deviceInfo,
    		IHttpProvider httpProvider) {
        this.msgHandler = msgHandler;
        this.internalMsgHandler = internalMsgHandler;
        // This registration is what routes inner messages to onReceive; without it the set would
        // never change.
        this.internalMsgHandler.register(this);
        this.logger = logger;
        this.auditManager = auditManager;
        this.timeUtil = timeUtil;
        this.deviceInfo = deviceInfo;
        this.httpProvider = httpProvider;
        lock = new Object();
    }

    @Override
    public ResultData<Collection<ErrorStateType>> getCurrentErrorStates() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate or modify it without holding the lock and
            // without seeing later changes. A null set gives GENERAL_NULL_ERROR with null data
            // instead.
            return (currentErrorStates != null) ?
                    new ResultData<Collection<ErrorStateType>>(ResultCode.SUCCESS, new HashSet<>(currentErrorStates)) :
                    new ResultData<Collection<ErrorStateType>>(ResultCode.GENERAL_NULL_ERROR,
                            "Error States cannot be retrieved due to internal error", null);
        }
    }

    @Override
    public boolean isErrorActive(ErrorStateType errorStateType) {
        synchronized (lock) {
            // False for a null set as well as for a type that is not active.
            return currentErrorStates != null && currentErrorStates.contains(errorStateType);
        }
    }

    @Override
    public Result serverHealthCheck() {
        // Success only when the inherited authorization token check passes; any failure there is
        // reported as GENERAL_SERVER_ERROR with no further detail.
        boolean isAuth = super.authorizationTokenCheck();
        ResultCode result = ResultCode.SUCCESS;
        if (!isAuth) {
            result = ResultCode.GENERAL_SERVER_ERROR;
        }
        return new Result(result);
    }

    @Override
    public ResultData<TSOLatestAppVersionResponse> getLatestVersion() {
        ResultData<TSOLatestAppVersionResponse> latestAppVersionResponse = null;
        TSOVersionRequest latestVersionRequest = new TSOVersionRequest();
        // The request carries the OS type and app version from IDeviceInfo; eOSType.valueOf throws
        // IllegalArgumentException if the OS type string is not the name of an eOSType constant.
        latestVersionRequest.setOsType(eOSType.valueOf(deviceInfo.getOSType()));
        latestVersionRequest.setVersion(deviceInfo.getAppVersion());
        logger.d(TAG,"get version request=" + latestVersionRequest.toString());

        // Blocking call to the check-for-update address; the response is mapped below.
        final ResultData<TSOLatestAppVersionResponse> versionResponse = httpProvider.sendAndReceive(latestVersionRequest, TSOLatestAppVersionResponse.class,HttpProviderSettings.m_TSOCloudCheckForUpdateURL);
        // Outcomes: a null response or a null result code returns null; success with data returns
        // SUCCESS wrapping that data; a failure keeps the server's code and message with null
        // data; success with null data becomes GENERAL_SERVER_ERROR. Callers must therefore handle
        // a null return.
        if (versionResponse != null){
            ResultCode resultCode = versionResponse.getResultCode();
            if (resultCode != null){
                if (versionResponse.isSuccess() && versionResponse.getData() != null){
                    TSOLatestAppVersionResponse result = versionResponse.getData();
                    if (result != null) {
                        logger.d(TAG,"latest version =" +  result.toString());
                        latestAppVersionResponse = new ResultData<TSOLatestAppVersionResponse>(ResultCode.SUCCESS,result);
                    } else {
                        latestAppVersionResponse = new ResultData<TSOLatestAppVersionResponse>(ResultCode.ERROR_UNSUPPORTED_VERSION, "check version returned empty result",null);
                    }
                    logger.d(TAG,latestAppVersionResponse.toString());

                } else {
                    if (!versionResponse.isSuccess()){
                        latestAppVersionResponse = new ResultData<TSOLatestAppVersionResponse>(versionResponse.getResultCode(),versionResponse.getMessage(),null);
                        logger.w(TAG,latestAppVersionResponse.toString());
                    } else {
                        if (versionResponse.getData() == null){
                            latestAppVersionResponse = new ResultData<TSOLatestAppVersionResponse>(ResultCode.GENERAL_SERVER_ERROR,null,null);
                            logger.w(TAG,latestAppVersionResponse.toString());
                        }
                    }
                }
            }
        }
        return latestAppVersionResponse;
    }

    /**
     * Will receive an ERROR_STATE_CHANGE message, and update the current list of ActiveErrors and propagate this message
     * out to any interested modules
     */
    @Override
    public void onReceive(IMessage message) {
        // The whole handler runs under lock, so the membership check and the add or remove that
        // follows cannot interleave with another message or a query.
        synchronized (lock) {
            if (message != null) {
                // Messages of any other type are ignored without logging.
                if (message.getType().equals(InnerMessageType.ERROR_STATE_CHANGE)) {
                    if (message.getData() != null) {
						// The payload is cast unchecked; a message of this type carrying anything
						// but an ErrorStateMsg throws ClassCastException.
						ErrorStateMsg errorStateMsg = (ErrorStateMsg) message.getData();
                        logger.d(TAG, "Received Error State Change Msg: " + errorStateMsg);

                        // If it's a START
                        if (errorStateMsg.isErrorActive()) {
                            // A start for a type already active is a duplicate: it is only logged,
                            // with no audit and no outgoing message. For example, two starts of
                            // the same type in a row give one add, one audit record and one
                            // propagated message.
                            if (!currentErrorStates.contains(errorStateMsg.getErrorType())) {
                                logger.d(TAG, "START Error State: " + errorStateMsg.getErrorType());
                                synchronized (this) {
                                    currentErrorStates.add(errorStateMsg.getErrorType());
                                    
                                    // The audit time comes from timeUtil when the message is
                                    // handled, not from the message itself.
                                    auditManager.audit(new ErrorStateAuditObj(errorStateMsg.getErrorType(),
                                    		errorStateMsg.isErrorActive(), timeUtil.getCurrentTimeMillis()),
                                    		eAuditLabels.ERROR_STATE_AUDIT);                                    
                                }

                                // propagate it to other parties
                                MessageImpl<MessageType, ErrorStateMsg> outerMessage = new MessageImpl<>(MessageType.ERROR_STATE_CHANGE,
                                        errorStateMsg);
                                // The same ErrorStateMsg object is passed onward, wrapped in a new
                                // MessageImpl of the public MessageType.
                                msgHandler.addMessage(outerMessage);
                            } else {
                                logger.d(TAG, "Received error state: " + errorStateMsg.getErrorType() +
                                        "but it had already started, ignoring...");
                            }
                        }
                        // If it's an END
                        else {
                            // An end for a type that is not active is ignored the same way, so no
                            // message is emitted for a state that was never started or already
                            // ended.
                            if (currentErrorStates.contains(errorStateMsg.getErrorType())) {
                                logger.d(TAG, "END Error State: " + errorStateMsg.getErrorType());
                                synchronized (this) {
                                    currentErrorStates.remove(errorStateMsg.getErrorType());
                                    auditManager.audit(new ErrorStateAuditObj(errorStateMsg.getErrorType(),
                                    		errorStateMsg.isErrorActive(), timeUtil.getCurrentTimeMillis()),
                                    		eAuditLabels.ERROR_STATE_AUDIT);                                    
                                }

                                // propagate it to other parties
                                MessageImpl<MessageType, ErrorStateMsg> outerMessage = new MessageImpl<>(MessageType.ERROR_STATE_CHANGE,
                                        errorStateMsg);
                                msgHandler.addMessage(outerMessage);
                            } else {
                                logger.d(TAG, "Received end error state: " + errorStateMsg.getErrorType() +
                                        "but it was already stopped, ignoring...");
                            }
                        }
                    } else {
                        // Logged as an error; the set stays unchanged.
                        logger.e(TAG, "Received ERROR_STATE_CHANGE message with no data, message = " + message.toString());
                    }
                }
            } else {
                // Only logged; nothing else happens for a null message.
                logger.e(TAG, "Received null message");
            }
        }
    }

}
