/*
 * Receives messages and peer events from the watch over the Wearable data layer and routes them by
 * message path. Behaviour splits on whether the TLCController is initialized. Once it is,
 * takeProgramParts resolves the handler, connection manager, logger, audit sender, JSON utils and
 * session tracker from ClassFactory, and watch messages reach WearMessageHandler. Before that,
 * only status requests, data requests, and version, error and open-app messages are acted on.
 * Replies go back through WearApiClient, either as JSON WearData on the watch face data path or as
 * a WearConnectionState name on the phone status path. Audit events are sent only while
 * initialized and are dropped otherwise.
 */
package com.intel.wearable.tlc.wear;

import android.content.Intent;
import android.util.Log;

import com.crash.report.ErrorReporter;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.common.WearConnectionState;
import com.intel.wearable.tlc.main.SplashActivity;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;
import com.intel.wearable.tlc.tlc_logic.analytics.tracking.ConversionTracker;
import com.intel.wearable.tlc.tlc_logic.audit.events.AuditEvent;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.wearapi.WearApiClient;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;
import com.intel.wearable.tlc.weardata.utils.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The Wear mobile listener service
 */
public class WearMobileListenerService extends WearableListenerService {

    private static final String LOG_TAG = "WEAR_WearMobileListenerService";
    /**
     * Version that the watch's reported source version is compared with. An equal version combined
     * with a signed-in phone gives STATUS_OK.
     */
    private static final String STATUS_OK_VERSION = "1.0.0";

    /**
     * Set only by takeProgramParts; until then, the error handlers fall back to android.util.Log.
     */
    private ITSOLogger logger;
    private WearMessageHandler wearMessageHandler;
    private WearConnectionManager wearConnectionManager;
    private TLCController initializer;
    /**
     * Created in onCreate when the controller is not yet initialized; otherwise created on the
     * first phone status request.
     */
    private WearApiClient wearApiClient;
    private ConversionTracker sessionTracker;
    private AuditSender auditSender;
    private IJSONUtils jsonUtils;
    /**
     * Versions reported by the watch are kept here so takeProgramParts can pass them on when the
     * connection manager is resolved after they arrived. The SDK version also goes into every
     * audit event built here.
     */
    private String wearSdkVersion;
    private String wearProtocolVersion;


    /**
     * Any exception is caught and logged, so service creation does not fail. When not initialized,
     * the watch is told the current login status right away.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
        try {
            initializer = ((TLCApplication) getApplication()).getTlcController();
            if(initializer.isInitialized()) {
                takeProgramParts();
            } else {
                Log.d(LOG_TAG, "onCreate() - isTLCInitialized = " + initializer.isInitialized() + " initializer.getLoginStatus() = " + initializer.getLoginStatus());
                wearApiClient = new WearApiClient(this);
                sendConnectionStatus();
            }

        } catch (Exception ex) {
            if(logger != null) {
                logger.e(LOG_TAG, "On create of WearMobileListenerService", ex);
            } else {
                Log.e(LOG_TAG, "onCreate: logger is null", ex);
            }
        }
    }

    /** The initialized program's parts; a listener made while signed out takes them once the program is initialized. */
    private void takeProgramParts() {
        wearMessageHandler = new WearMessageHandler();
        wearConnectionManager = ClassFactory.getInstance().resolve(WearConnectionManager.class);
        // Applies versions that arrived while the manager was still unresolved. If ClassFactory
        // returns no manager, this step is skipped.
        if (wearConnectionManager != null && wearProtocolVersion != null) {
            wearConnectionManager.setWearProtocolVersion(wearProtocolVersion);
        }
        if (wearConnectionManager != null && wearSdkVersion != null) {
            wearConnectionManager.setWearSdkVersion(wearSdkVersion);
        }
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        auditSender = ClassFactory.getInstance().resolve(AuditSender.class);
        jsonUtils = ClassFactory.getInstance().resolve(IJSONUtils.class);
        sessionTracker = ClassFactory.getInstance().resolve(ConversionTracker.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");
    }

    /**
     * Called when the wearable is connected and a message was sent.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(LOG_TAG, "onMessageReceived() called with: messageEvent = [" + messageEvent + "]");
        try {
            String messagePath = messageEvent.getPath();
            // A null jsonUtils marks a listener created before initialization. Initialization is
            // checked again on every message, so the parts are taken on the first message after it
            // completes.
            if (initializer.isInitialized() && jsonUtils == null) {
                takeProgramParts();
            }
            // Make sure that active watch face state is correctly set on latest message other then watchface state
            if (wearConnectionManager != null && !messagePath.equals("/WearWatchFaceService/WatchFaceOff")) {
                wearConnectionManager.setActive(true);
            }
            if (initializer.isInitialized()) {
                if (messagePath.equals("/WearWatchFaceService/WearMessage")) {
                    final String messageJson = new String(messageEvent.getData(), StandardCharsets.UTF_8);
                    // The payload is UTF-8 JSON of a WearMessage. Phone status requests are
                    // answered here, and every other type goes to the handler.
                    WearMessage wearMessage = jsonUtils.fromJson(messageJson,WearMessage.class);
                    if(wearMessage.getMessageType() == WearMessageType.REQUEST_PHONE_CONNECTION_STATUS) {
                        handlePhoneConnectionStatusRequest(wearMessage);
                    } else {
                        wearMessageHandler.handleMessage(wearMessage);
                    }

                } else if (messagePath.equals("/WearWatchFaceService/WatchFaceOff")) {
                    // WatchFaceOff is excluded from the setActive(true) above, so in this class
                    // this is the only place the active flag is cleared.
                    wearConnectionManager.setActive(false);

                } else if (messagePath.equals("/WearWatchFaceService/Audit")) {
                    handleAuditMessage(messageEvent);
                }
            } else if (messagePath.equals("/WearWatchFaceService/WearMessage")) {
                // not signed in: the watch's status request and its request for the day get the connection status
                WearMessage wearMessage = new Gson().fromJson(new String(messageEvent.getData(), StandardCharsets.UTF_8), WearMessage.class);
                if (wearMessage.getMessageType() == WearMessageType.REQUEST_PHONE_CONNECTION_STATUS) {
                    handlePhoneConnectionStatusRequest(wearMessage);
                } else if (wearMessage.getMessageType() == WearMessageType.REQUEST_DATA) {
                    // A data request gets the same WearData status push that onCreate sends.
                    sendConnectionStatus();
                } else {
                    Log.e(LOG_TAG, "onMessageReceived: TLC NOT Initialized - SKIP " + wearMessage.getMessageType());
                }
            } else {
                Log.e(LOG_TAG, "onMessageReceived: TLC NOT Initialized - SKIP handling unless ...");
            }

            // NOTE: error and version messages are handle even if TLC not initialized
            if (messagePath.equals("/WearWatchFaceService/ErrorMap")) {
                handleErrorReport(messageEvent);
            } else if (messagePath.equals("/WearWatchFaceService/WearProtocolVersionDataPath")) {
                String message = new String(messageEvent.getData(), StandardCharsets.UTF_8);
                Log.d(LOG_TAG, "onMessageReceived: - set wear protocol version at WearConnectionManager to " + message);
                // Also kept in the field, so a connection manager resolved later still receives
                // it.
                wearProtocolVersion = message;
                if (wearConnectionManager != null) {
                    wearConnectionManager.setWearProtocolVersion(message);
                }
            } else if (messagePath.equals("/WearWatchFaceService/WearSdkVersionDataPath")) {
                wearSdkVersion = new String(messageEvent.getData(), StandardCharsets.UTF_8);
                Log.d(LOG_TAG, "onMessageReceived: - set wear SDK version at WearConnectionManager to " + wearSdkVersion);
                if (wearConnectionManager != null) {
                    wearConnectionManager.setWearSdkVersion(wearSdkVersion);
                }
            } else if (messagePath.equals("/WearWatchFaceService/WearToPhoneCommand")) {
                Log.d(LOG_TAG, "onMessageReceived: OPEN_APP");
                launchSplashActivity();
            }

        } catch (Exception e) {
            if(logger!= null) {
                logger.e(LOG_TAG, "Failed to handle onMessageReceived of WearMobileListenerService messageEvent: " + (messageEvent==null?" null":messageEvent.toString()), e);
            } else {
                Log.e(LOG_TAG, "Failed to handle onMessageReceived of WearMobileListenerService", e);
            }
        }
    }

    /**
     * NEW_TASK is needed to start an activity from a service context. CLEAR_TOP closes any
     * activities above an existing SplashActivity in that task.
     */
    private void launchSplashActivity() {
        Intent startIntent = new Intent(this, SplashActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
    }

    /**
     * The payload is a DataMap whose WEAR_ERROR_EXCEPTION_DATA bytes hold a Java-serialized
     * Throwable. Device fields from the same map are attached to ErrorReporter before the
     * Throwable is reported.
     */
    private void handleErrorReport(MessageEvent messageEvent) {
        // generate an Exception from the error extra
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());

        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            // A missing byte array makes ByteArrayInputStream throw NullPointerException. That is
            // not caught here, so it reaches the catch in onMessageReceived.
            bais = new ByteArrayInputStream(dataMap.getByteArray("WEAR_ERROR_EXCEPTION_DATA"));
            ois = new ObjectInputStream(bais);
            Throwable t = (Throwable) ois.readObject();
            //Add error enrichment
            ErrorReporter.put("WEAR_EXCEPTION_IS_HANDLED", dataMap.getBoolean("WEAR_EXCEPTION_IS_HANDLED"));
            ErrorReporter.put("WEAR_ERROR_WEAR_EXCEPTION", true);
            ErrorReporter.put("WEAR_ERROR_BOARD", dataMap.getString("WEAR_ERROR_BOARD"));
            ErrorReporter.put("WEAR_ERROR_FINGERPRINT", dataMap.getString("WEAR_ERROR_FINGERPRINT"));
            ErrorReporter.put("WEAR_ERROR_MODEL", dataMap.getString("WEAR_ERROR_MODEL"));
            ErrorReporter.put("WEAR_ERROR_MANUFACTURER", dataMap.getString("WEAR_ERROR_MANUFACTURER"));
            ErrorReporter.put("WEAR_ERROR_PRODUCT", dataMap.getString("WEAR_ERROR_PRODUCT"));
            ErrorReporter.put("WEAR_ERROR_SDK_INT", dataMap.getString("WEAR_ERROR_SDK_INT"));
            ErrorReporter.report(t);
        } catch (IOException | ClassNotFoundException e) {
            // not critical handling, only broke wear error reporting
            e.printStackTrace();
        } finally {
            try {
                // The object stream is closed before the byte stream it wraps.
                if (ois != null) ois.close();
                if (bais != null) bais.close();
            } catch (IOException e) {
                if(logger != null) {
                    logger.e(LOG_TAG, "Error closing stream", e);
                } else {
                    Log.e(LOG_TAG, "Error closing stream ", e);
                }
            }
        }
    }

    /**
     * Session start and end actions also drive the conversion tracker, but only when initialized
     * and the tracker is resolved. The audit event is built in every case and then gated by
     * sendAudit.
     */
    private void handleAuditMessage(MessageEvent messageEvent) {
        DataMap audit = DataMap.fromByteArray(messageEvent.getData());
        long timeStamp = audit.getLong("WEAR_AUDIT_TIMESTAMP");
        long sessionId = audit.getLong("WEAR_AUDIT_SESSION_ID");
        String auditAction = audit.getString("WEAR_AUDIT_ACTION");
        String colorName = audit.getString("WEAR_AUDIT_COLOR_NAME");
        String watchFace = audit.getString("WEAR_AUDIT_WATCHFACE_NAME");
        if( (auditAction != null) && (sessionTracker != null) && (initializer.isInitialized()) ) {

            if( auditAction.equals(WearAuditAction.WATCH_FACE_SESSION_STARTED.name()) ) {
                sessionTracker.onWatchFaceSessionStarted();

            } else if( auditAction.equals(WearAuditAction.WATCH_FACE_SESSION_ENDED.name()) ) {
                sessionTracker.onWatchFaceSessionEnded();
            }
        }
        Log.d(LOG_TAG, "handleAuditMessage() called with: timeStamp = [" + timeStamp + "] sessionId = [" + sessionId + "] auditAction = [" + auditAction + "] colorName = [" + colorName + "] watchFace = [" + watchFace + "]");
        AuditEvent auditEvent;
        // Complication changes carry location and name in place of color and watch face name, and
        // carry no SDK version.
        if(auditAction != null && auditAction.equals(WearAuditAction.CONFIG_CHANGED_COMPLICATION.name()) ) {
            String complicationName = audit.getString("WEAR_AUDIT_COMPLICATION_NAME");
            String complicationLocation = audit.getString("WEAR_AUDIT_COMPLICATION_LOCATION");
            auditEvent = new AuditEvent(timeStamp, sessionId, auditAction, ActionSourceType.WATCH, complicationLocation, complicationName);
        } else {
            auditEvent = new AuditEvent(timeStamp, sessionId, auditAction, ActionSourceType.WATCH, colorName, watchFace, wearSdkVersion);
        }
        sendAudit(auditEvent);
    }

    /**
     * Replies with a WearConnectionState name rather than WearData JSON, on the phone status path
     * under its own key.
     */
    private void handlePhoneConnectionStatusRequest(WearMessage wearMessage) {
        if(wearApiClient == null) {
            Log.w(LOG_TAG, "handlePhoneConnectionStatusRequest: mAndroidWearApiClient is null");
            wearApiClient = new WearApiClient(this);
        }

        String wearVersion = wearMessage.getSource();
        String currentVersion = STATUS_OK_VERSION;

        // The watch sends its version as the message source. The sign of the comparison matters
        // only when the phone is signed in; see getConnectionState.
        int versionCompare = VersionUtils.versionCompare(wearVersion, currentVersion);
        Log.d(LOG_TAG, "handlePhoneConnectionStatusRequest: currentVersion:" + currentVersion);
        Log.d(LOG_TAG, "handlePhoneConnectionStatusRequest: wearVersion:" + wearVersion);
        Log.d(LOG_TAG, "handlePhoneConnectionStatusRequest: versionCompare:" + versionCompare );
        WearConnectionState state = getConnectionState(versionCompare);
        wearApiClient.sendData(state.name(), "/WearService/PhoneConnectionStatusDataMap", "phone_connection_status_data_key");
        Log.d(LOG_TAG, "handlePhoneConnectionStatusRequest: send message:" + state);
    }

    /**
     * Sends the connection status to the wear watch face
     */
    private void sendConnectionStatus() {
        // Starts as DISCONNECTED, which is kept for any login status not listed below.
        ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
        switch (initializer.getLoginStatus()) {
            case SUCCESS:
                connectionStatus = ConnectionStatus.INTERNAL_ERROR;
                break;
            case LOGGED_OUT:
            case WRONG_CREDENTIALS:
            case LOGIN_FAILED:
            case UNKNOWN:
            case MISSING_CREDENTIALS:
            case NO_NETWORK_MISSING_CREDENTIALS:
            case NO_NETWORK:
            case SDK_INIT_FAILED:
                connectionStatus = ConnectionStatus.NOT_SIGNED_IN;
                break;
            case MISSING_PERMISSIONS:
                connectionStatus = ConnectionStatus.NO_PERMISSION;
                break;

        }

        // The update time is the current time in milliseconds. The JSON is built with plain Gson
        // rather than jsonUtils, so this works before initialization.
        WearData wearData = new WearData();
        wearData.setUpdateTime(Calendar.getInstance().getTimeInMillis());
        wearData.setConnectionStatus(connectionStatus);
        Gson gson = new Gson();
        String wearDataJson = gson.toJson(wearData);

        wearApiClient.sendData(wearDataJson, "/WearWatchFaceService/DataMap", "WEAR_DATA_KEY");
    }

    @Override
    public void onPeerConnected(Node peer) {
        // Marks the peer connected on the manager if it is resolved. It then audits
        // WATCH_CONNECTED with session id -1, putting the peer's display name where
        // handleAuditMessage puts the watch face name.
        super.onPeerConnected(peer);
        Log.d(LOG_TAG, "onPeerConnected() called with: peer = [" + peer + "]");
        try {
            if(wearConnectionManager != null) {
                wearConnectionManager.setPeerConnected(true);
            }
            sendAudit(new AuditEvent(Calendar.getInstance().getTimeInMillis(), -1, WearAuditAction.WATCH_CONNECTED.name(), ActionSourceType.WATCH, null, peer.getDisplayName(),wearSdkVersion));

        } catch (Exception ex) {
            if(logger != null) {
                logger.e(LOG_TAG, "Failed to handle onPeerConnected of WearMobileListenerService", ex);
            } else {
                Log.e(LOG_TAG, "Failed to handle onPeerConnected of WearMobileListenerService", ex);
            }
        }
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        // Mirror of onPeerConnected: clears the peer flag and audits WATCH_DISCONNECTED. A failure
        // in either step is logged, not thrown.
        super.onPeerDisconnected(peer);
        Log.d(LOG_TAG, "onPeerDisconnected() called with: peer = [" + peer + "]");
        try {
            if (wearConnectionManager != null) {
                wearConnectionManager.setPeerConnected(false);
            }
            sendAudit(new AuditEvent(Calendar.getInstance().getTimeInMillis(), -1, WearAuditAction.WATCH_DISCONNECTED.name(), ActionSourceType.WATCH, null, peer.getDisplayName(), wearSdkVersion));
        } catch (Exception ex) {
            if(logger != null) {
                logger.e(LOG_TAG, "Failed to handle onPeerDisconnected of WearMobileListenerService", ex);
            } else {
                Log.e(LOG_TAG, "Failed to handle onPeerDisconnected of WearMobileListenerService", ex);
            }
        }
    }

    /**
     * Audits are dropped, not queued, while the controller is uninitialized or the sender is
     * unresolved.
     */
    private void sendAudit(AuditEvent auditEvent) {
        if (initializer.isInitialized() && auditSender != null) {
            auditSender.send(auditEvent);
        } else {
            Log.w(LOG_TAG, "Trying to send audit but the sdk is not initialized, ignoring current audit");
        }
    }

    /**
     * Login status decides first; the version comparison matters only for a SUCCESS login
     * (CONNECTED). For example, SUCCESS with versionCompare 1 gives PROTOCOL_DEPRECATED_ON_WEAR,
     * while NO_NETWORK gives PHONE_NOT_SIGNED_IN whatever the versions.
     */
    private WearConnectionState getConnectionState(int versionCompare){
        ConnectionStatus connectionStatus;
        switch (initializer.getLoginStatus()) {
            case SUCCESS:
                connectionStatus = ConnectionStatus.CONNECTED;
                break;
            case LOGGED_OUT:
            case WRONG_CREDENTIALS:
            case LOGIN_FAILED:
            case UNKNOWN:
            case MISSING_CREDENTIALS:
            case NO_NETWORK_MISSING_CREDENTIALS:
            case NO_NETWORK:
            case SDK_INIT_FAILED:
                connectionStatus = ConnectionStatus.NOT_SIGNED_IN;
                break;
            case MISSING_PERMISSIONS:
                connectionStatus = ConnectionStatus.NO_PERMISSION;
                break;
            // Unlisted login statuses become INTERNAL_ERROR, which maps to PHONE_DISCONNECTED
            // below.
            default:
                connectionStatus = ConnectionStatus.INTERNAL_ERROR;
                break;

        }
        WearConnectionState result;
        if(connectionStatus == ConnectionStatus.INTERNAL_ERROR ) {
            result = WearConnectionState.PHONE_DISCONNECTED;
        } else if(connectionStatus == ConnectionStatus.NOT_SIGNED_IN) {
            result = WearConnectionState.PHONE_NOT_SIGNED_IN;
        } else if(connectionStatus == ConnectionStatus.NO_PERMISSION) {
            result = WearConnectionState.PHONE_NO_PERMISSION;

        } else if (  versionCompare < 0 ) {
            result = WearConnectionState.PROTOCOL_DEPRECATED_ON_PHONE;

        } else if (  versionCompare > 0) {
            result = WearConnectionState.PROTOCOL_DEPRECATED_ON_WEAR;

        } else {
            result = WearConnectionState.STATUS_OK ;
        }


        Log.d(LOG_TAG, "getConnectionState: " + result);
        return result;

    }
}
