/*
 * Links the watch to the phone over one of two transports, chosen by
 * TLCWearApplication.playStoreAvailable. When the flag is true, a WearableConnector transfer
 * client carries JSON payloads both ways. When it is false, the Wearable Message API sends to
 * every connected node. Outgoing requests pass through onMessage, which serializes a WearMessage
 * with Gson and picks the transport. Incoming finished transfers are read into a UTF-8 string and
 * rebroadcast within the app's own package, under an action chosen by transfer name. Phone
 * presence is tracked through the capability API in phoneNode and in hasPhoneCapability, which is
 * kept in preferences.
 */
package com.intel.wearable.tlc.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.complications.ProviderUpdateRequester;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.intel.wearable.platform.core.LogLevel;
import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.core.WearableConnector;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.platform.content.ContentSource;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.activity.TlcAddActivity;
import com.intel.wearable.tlc.activity.TlcAgendaTabsActivity;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.complicationprovider.ComplicationDataProvider;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the listener for the API client, the capability API and the transfer client,
 * and serves the rest of the app as its WearCallback.
 */
public class WearConnectionUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener, ConnectionCallback, SessionListener, WearCallback {

    private static final String TAG = "WEAR_ConnectionUtils";

    private final Application application;
    private final GoogleApiClient googleApiClient;
    /**
     * Starts from the stored preference and is only ever set to true in this class, so once a
     * phone has been seen it stays true across restarts.
     */
    private boolean hasPhoneCapability;
    /**
     * First node advertising the phone capability, or null when none is known; isConnected checks
     * whether it is nearby.
     */
    private Node phoneNode;
    private final Gson gson;
    private final DisconnectNotifier notificationHelper;
    /**
     * Start of the minute in which data was last requested; onFlag uses it to limit unforced
     * requests.
     */
    private long lastRequestMillis;
    /**
     * Created only when playStoreAvailable is true; it stays null otherwise.
     */
    private WearableConnector transferClient;
    /**
     * Static and reset to -1 by each constructor; it holds -1 until setCachedBucketData parses a
     * number.
     */
    private static int cachedBucketDataSummary;

    /**
     * The order matters: the notifier is set up before any link callback can show a notification,
     * and the receiver is registered last. connect() is asynchronous, so the capability listener
     * is added later, in onConnected.
     */
    public WearConnectionUtils(Application application) {
        this.application = application;
        cachedBucketDataSummary = -1;
        hasPhoneCapability = PreferenceUtils.getBooleanPref(application, "have_phone_capability", false);
        gson = new Gson();
        notificationHelper = DisconnectNotifier.getInstance();
        notificationHelper.init(application);
        if (TLCWearApplication.playStoreAvailable) {
            ConnectionConfig build = new ConnectionConfig();
            transferClient = new WearableConnector.Builder(application)
                    .setLogLevel(LogLevel.VERBOSE)
                    .setListener(this)
                    .setTransferCallback(this)
                    .setAdvertiseConfig(build)
                    .build();
        }
        googleApiClient = new GoogleApiClient.Builder(application)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        googleApiClient.connect();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // Truncating to the minute means the first unforced onFlag can fire sooner than a minute
        // after construction. For example, built at 10:00:45, the stored time is 10:00:00, so a
        // call at 10:01:01 already passes the 60-second check.
        lastRequestMillis = calendar.getTimeInMillis();
        registerReceivers();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only once the API client has connected; disconnectClient removes the same listener.
        Wearable.CapabilityApi.addCapabilityListener(googleApiClient, this, "verify_midu_phone_app");
    }

    /**
     * With the flag false, this starts a one-off asynchronous capability lookup and handles its
     * result. With the flag true, it does no lookup and only broadcasts the tutorial intent with
     * the install option on, when the tutorial preference is 0 and a context was passed.
     */
    @Override
    public void attach(final Context context, final Activity activity) {
        if (!TLCWearApplication.playStoreAvailable) {
            PendingResult<CapabilityApi.GetCapabilityResult> result = Wearable.CapabilityApi.getCapability(googleApiClient, "verify_midu_phone_app", CapabilityApi.FILTER_ALL);
            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    handleCapabilityResult((CapabilityApi.GetCapabilityResult) result);
                }

                public void handleCapabilityResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                    if (getCapabilityResult.getStatus().isSuccess()) {
                        CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                        String capabilityInfoName = capabilityInfo.getName();
                        if (capabilityInfoName.equals("verify_midu_phone_app")) {
                            phoneNode = pickFirstNode(capabilityInfo.getNodes());
                            if (phoneNode == null) {
                                Log.w(TAG, "GetCapability onResult: from CAPABILITY_PHONE_APP - no phone found");
                                // Acts only if no phone was ever recorded: it broadcasts the
                                // prompt with the install option on and closes the calling
                                // activity. If a phone was seen before, a missing node changes
                                // nothing else.
                                if (!hasPhoneCapability) {
                                    if (context != null) {
                                        sendPhoneCapabilityIntent(context, true);
                                    }
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            } else {
                                hasPhoneCapability = true;
                                PreferenceUtils.putBooleanPref(application, "have_phone_capability", true);
                                // A tutorial preference of 0 triggers the capability broadcast
                                // with the install option off. A null context, as passed by
                                // replyPhoneCapability, skips it.
                                if ((PreferenceUtils.getIntPref(application, "wear_tutorial_first_execution", 0) == 0) && (context != null)) {
                                    sendPhoneCapabilityIntent(context, false);
                                }
                            }
                        } else {
                            Log.e(TAG, "onResult: unknown capabilityInfoName: " + capabilityInfoName);
                        }
                    }
                }
            });
        }
        else if ((PreferenceUtils.getIntPref(application, "wear_tutorial_first_execution", 0) == 0) &&
                (context != null)) {
            sendPhoneCapabilityIntent(context, true);
        }
    }

    /**
     * Sends the broadcast through sendSecureBroadcast, so it is limited to this app's package.
     */
    private void sendPhoneCapabilityIntent(Context context, boolean showInstallOption) {
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("wear_tutorial_show_install_option", showInstallOption);
        notificationIntent.setAction("com.intel.wearable.tlc.watchface.ON_PHONE_CAPABILITY");
        sendSecureBroadcast(context, notificationIntent);
    }

    /**
     * Set iteration order decides which node is picked; a null or empty set yields null.
     */
    private Node pickFirstNode(Set<Node> node) {
        // Pick an arbitrary one to use.
        if (node != null && !node.isEmpty()) {
            return node.iterator().next();
        }
        return null;
    }

    @Override
    public boolean isSignedIn() {
        return hasPhoneCapability;
    }

    @Override
    public boolean hasPermission(){
        return true;
    }

    @Override
    public boolean isConnected() {
        // Always true when the flag is set, whatever the link state; otherwise it needs a known
        // phone node that reports itself nearby.
        return TLCWearApplication.playStoreAvailable || (phoneNode != null && phoneNode.isNearby());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended() called with: i = [" + i + "]");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed() called with: connectionResult = [" + connectionResult + "]");
    }

    /**
     * Each step first checks the current state, so calling this while already connected starts
     * nothing twice.
     */
    public void connectClient() {
        Log.d(TAG, "mGoogleApiClient - connect: ");
        if ((googleApiClient != null) && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        if (TLCWearApplication.playStoreAvailable) {
            if (!transferClient.isConnected()) {
                transferClient.start();
            }
        }
    }

    public void disconnectClient() {
        Log.d(TAG, "mGoogleApiClient - disconnect: ");
        // The listener is removed before disconnecting because removal goes through the connected
        // client.
        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            Wearable.CapabilityApi.removeCapabilityListener(googleApiClient, this, "verify_midu_phone_app");
        }
        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        if (TLCWearApplication.playStoreAvailable) {
            transferClient.forceStop();
        }
    }

    @Override
    public void onFlag(boolean forceRequest) {
        Calendar calendar = Calendar.getInstance();
        if (forceRequest || (calendar.getTimeInMillis() - lastRequestMillis > 60 * 1000)) {
            Log.d(TAG, "requestData() called with: forceRequest = [" + forceRequest + "]");
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            lastRequestMillis = calendar.getTimeInMillis();
            onMessage(new WearMessage(WearMessageType.REQUEST_DATA));
        }
    }

    public void requestBucketData() {
        onMessage(new WearMessage(WearMessageType.REQUEST_BUCKET_DATA));
    }

    public void requestBucketDataSummary() {
        Log.d(TAG, "requestBucketDataSummary: ");
        onMessage(new WearMessage(WearMessageType.REQUEST_BUCKET_DATA_SUMMARY));
    }

    public void requestAgendaData() {
        onMessage(new WearMessage(WearMessageType.AGENDA_DATA));
    }

    public void requestTriggerOptions() {
        onMessage(new WearMessage(WearMessageType.TRIGGER_OPTIONS));
    }

    /**
     * Always uses the Message API with no payload, whatever the flag; connect below does the same.
     */
    @Override
    public void disconnect() {
        sendMessageToAllNodes(googleApiClient, "sendWatchFaceOffMessage()", "/WearWatchFaceService/WatchFaceOff", null);
    }

    private void sendWearProtocolVersion() {
        // Sends the string "1.0.0" encoded in the platform default charset.
        sendMessageToAllNodes(googleApiClient, "sendWearProtocolVersion()", "/WearWatchFaceService/WearProtocolVersionDataPath", "1.0.0".getBytes());
    }

    public void requestPhoneConnectionStatus(String from) {
        Log.d(TAG, "requestPhoneConnectionStatus: from: " + from);
        WearMessage requestPhoneConnectionStatus = new WearMessage(WearMessageType.REQUEST_PHONE_CONNECTION_STATUS);
        // The source field carries the same "1.0.0" string that sendWearProtocolVersion sends.
        requestPhoneConnectionStatus.setSource("1.0.0");
        onMessage(requestPhoneConnectionStatus);
    }

    private void sendWearApiVersion() {
        // The SDK level goes as decimal text, for example "25" on API 25.
        String wearSdkVersion = Build.VERSION.SDK_INT + "";
        sendMessageToAllNodes(googleApiClient, "sendWearApiVersion()", "/WearWatchFaceService/WearSdkVersionDataPath", wearSdkVersion.getBytes());
    }

    @Override
    public void connect() {
        sendMessageToAllNodes(googleApiClient, "sendOpenMiduCommand", "/WearWatchFaceService/WearToPhoneCommand", null);
    }

    @Override
    public void onData(byte[] data) {
        // In transfer-client mode the payload is not forwarded anywhere.
        if (!TLCWearApplication.playStoreAvailable) {
            sendMessageToAllNodes(googleApiClient, "sendAuditMessage()", "/WearWatchFaceService/Audit", data);
        }
    }


    /**
     * Works in two asynchronous stages: fetch the connected nodes, then send to each one
     * separately. The synchronized lock covers only issuing the node query, because both callbacks
     * run later outside it. Send results are only logged, with no retry. With no nodes, only a
     * warning is logged.
     */
    synchronized private void sendMessageToAllNodes(final GoogleApiClient googleApiClient1, final String source, final String path, final byte[] data) {
        Log.d(TAG, "sendMessageToAllNodes: from: " + source);
        PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient1);
        nodes.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleConnectedNodes((NodeApi.GetConnectedNodesResult) result);
            }

            public void handleConnectedNodes(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                if (getConnectedNodesResult != null && getConnectedNodesResult.getNodes() != null && getConnectedNodesResult.getNodes().size() > 0) {
                    List<Node> nodes = getConnectedNodesResult.getNodes();
                    for (Node node : nodes) {
                        Log.d(TAG, "sendMessageToAllNodes from " + source + " to node = " + node.getDisplayName() + " " + node.getId());

                        PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(googleApiClient1, node.getId(), path, data);
                        result.setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                handleSendResult((MessageApi.SendMessageResult) result);
                            }

                            public void handleSendResult(MessageApi.SendMessageResult sendMessageResult) {
                                Log.d(TAG, source + " onResult() called with: sendMessageResult = [" + sendMessageResult.getStatus() + "]");
                            }
                        });
                    }
                } else {
                    Log.w(TAG, "sendMessageToAllNodes from [" + source + "] - onResult: No Connection");
                }
            }
        });
    }

    /**
     * Serializes the message first, then picks a transport. In transfer mode, a message sent while
     * the client is not connected is neither sent nor queued. Every transfer is named "DATA" with
     * JSON content, and its callbacks only log.
     */
    @Override
    public void onMessage(WearMessage msg) {
        Log.d(TAG, "sendWearMessage() called with: wearMessage = [" + msg.getMessageType() + "]");
        String json = toJsonString(msg);
        if (TLCWearApplication.playStoreAvailable) {
            if (transferClient.isConnected()) {
                ContentSource data = transferClient.createTransfer("DATA", ContentSource.ContentType.JSON, json.getBytes());
                transferClient.sendData(data, new SessionListener() {
                    @Override
                    public void onStart(Transfer transfer) {
                        Log.d(TAG, "Send onStarted() called with: transfer = [" + transfer + "]");
                    }

                    @Override
                    public void onComplete(Transfer transfer) {
                        Log.d(TAG, "Send onProgress() called with: transfer = [" + transfer + "]");
                    }

                    @Override
                    public void onFail(Transfer transfer) {
                        Log.d(TAG, "Send onEnded() called with: transfer = [" + transfer + "]");
                    }
                });
            }
        } else {
            sendMessageToAllNodes(googleApiClient, msg.getMessageType().name(), "/WearWatchFaceService/WearMessage", json.getBytes());
        }
    }

    public void sendErrorMap(byte[] data) {
        sendMessageToAllNodes(googleApiClient, "ErrorHandlerService", "/WearWatchFaceService/ErrorMap", data);
    }


    /**
     * IMappable objects are flattened through objectToMap before Gson sees them; anything else is
     * serialized by Gson from its fields.
     */
    private String toJsonString(Object obj) {
        String json;
        if (obj instanceof IMappable) {
            Map map = ((IMappable) obj).objectToMap();
            json = gson.toJson(map);
        } else {
            json = gson.toJson(obj);
        }
        return json;
    }

    /**
     * Fires when the transfer link comes up. It clears the disconnect notification and forces a
     * data request, bypassing the one-minute limit in onFlag.
     */
    @Override
    public void onConnected() {
        Log.d(TAG, "iOS onConnected() called");
        notificationHelper.cancelDisconnectedNotification();
        onFlag(true);
    }

    @Override
    public void onDisconnected() {
        // A disconnect and a link error both post the same ongoing notification; onConnected
        // clears it.
        Log.d(TAG, "iOS onDisconnected() called");
        notificationHelper.showDisconnectedNotification();
    }

    @Override
    public void onError(ConnectionCallback.ConnectionError status, com.intel.wearable.platform.link.callbacks.SignalPair info) {
        Log.d(TAG, "iOS onConnectionFailure() called with: status = [" + status + "], info = [" + info + "]");
        notificationHelper.showDisconnectedNotification();
    }

    @Override
    public void onStart(Transfer transfer) {
        Log.d(TAG, "Receive onStarted() called with: transfer = [" + transfer + "]");
    }

    @Override
    public void onComplete(Transfer transfer) {
        Log.d(TAG, "Receive  onProgress() called with: transfer = [" + transfer + "]");
    }

    /**
     * Called when an incoming transfer ends, and acts only when its state is SUCCESS. It copies
     * the stream byte by byte into memory, decodes it as UTF-8, and dispatches by request name.
     * For example, "WEAR_AGENDA_DATA_KEY" becomes an AGENDA_UPDATE broadcast whose extra uses that
     * same key. Empty payloads and unknown names produce no broadcast, and read errors are only
     * printed.
     */
    @Override
    public void onFail(Transfer transfer) {
        Log.d(TAG, "Receive onEnded() called with: transfer = [" + transfer + "]");
        if (transfer.getState() == Transfer.TransferState.SUCCESS) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(transfer.getRequest().openStream());
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int result = bis.read();
                // read() returns -1 only at end of stream; each other value is a single byte from
                // 0 to 255, cast back to byte before it is buffered.
                while (result != -1) {
                    byte b = (byte) result;
                    buf.write(b);
                    result = bis.read();
                }
                String json = buf.toString("UTF-8");
                if (transfer.getRequest().getName().equals("WEAR_DATA_KEY")) {
                    if (!TextUtils.isEmpty(json)) {
                        Intent broadcastIntent = new Intent("com.intel.wearable.tlc.DATA_UPDATE");
                        broadcastIntent.putExtra("WEAR_DATA_KEY", json);
                        sendSecureBroadcast(application, broadcastIntent);
                    }
                } else if (transfer.getRequest().getName().equals("WEAR_AGENDA_DATA_KEY")) {
                    if (!TextUtils.isEmpty(json)) {
                        Intent broadcastIntent = new Intent("com.intel.wearable.tlc.AGENDA_UPDATE");
                        broadcastIntent.putExtra("WEAR_AGENDA_DATA_KEY", json);
                        sendSecureBroadcast(application, broadcastIntent);
                    }
                }
                else if (transfer.getRequest().getName().equals("WEAR_BUCKET_DATA_KEY")) {
                    if (!TextUtils.isEmpty(json)) {
                        Intent broadcastIntent = new Intent("com.intel.wearable.tlc.DATA_BUCKET_UPDATE");
                        broadcastIntent.putExtra("WEAR_BUCKET_DATA_KEY", json);
                        sendSecureBroadcast(application, broadcastIntent);
                    }
                } else if (transfer.getRequest().getName().equals("WEAR_TRIGGER_OPTIONS_KEY")) {
                    if (!TextUtils.isEmpty(json)) {
                        Intent broadcastIntent = new Intent("com.intel.wearable.tlc.TRIGGER_OPTIONS");
                        broadcastIntent.putExtra("WEAR_TRIGGER_OPTIONS_KEY", json);
                        sendSecureBroadcast(application, broadcastIntent);
                    }
                } else if (transfer.getRequest().getName().equals("phone_connection_status_data_key")) {
                    if (!TextUtils.isEmpty(json)) {
                        Intent broadcastIntent = new Intent("com.intel.wearable.tlc.phone_connection_status_intent_filter");
                        broadcastIntent.putExtra("phone_connection_status_data_key", json);
                        sendSecureBroadcast(application, broadcastIntent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Receive onEnded() called with: transfer.getStatus() = [" + transfer.getState() + "]");
        }
    }

    /**
     * Restarts the transfer link by stopping it outright and starting it again.
     */
    public void reconnectPlatform() {
        Log.d(TAG, "iOS reconnect() called");
        transferClient.forceStop();
        transferClient.start();
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "onCapabilityChanged: capabilityInfo.getNodes : " + capabilityInfo.getNodes());
        phoneNode = pickFirstNode(capabilityInfo.getNodes());
        if (phoneNode != null) {
            hasPhoneCapability = true;
            PreferenceUtils.putBooleanPref(application, "have_phone_capability", true);
        }
    }

    /**
     * Registration errors are caught and logged, so construction still completes.
     */
    private void registerReceivers() {
        Log.d(TAG, "registerReceivers: ");
        IntentFilter messageFilter = new IntentFilter();
        // AGENDA_UPDATE is also what onFail broadcasts for agenda data. Its extra matches neither
        // key the receiver checks, so the receiver ignores it.
        messageFilter.addAction("com.intel.wearable.tlc.AGENDA_UPDATE");
        messageFilter.addAction("com.intel.wearable.tlc.wear_protocol_version_intent_filter");
        messageFilter.addAction("com.intel.wearable.tlc.wear_sdk_version_intent_filter");
        try {
            application.registerReceiver(connectivityReceiver, messageFilter);
        } catch (Exception e) {
            Log.e(TAG, "registerVersionReceivers: exception", e);
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor calls registerReceivers.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive: called");
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The protocol key is checked first, so an intent carrying both keys sends
                    // only the protocol version.
                    if(bundle.containsKey("wear_protocol_version_data_key")) {
                        Log.d(TAG, "onReceive: WEAR_PROTOCOL_VERSION_DATA_KEY");
                        sendWearProtocolVersion();
                    }
                    else if(bundle.containsKey("wear_sdk_version_data_key")) {
                        Log.d(TAG, "onReceive: WEAR_SDK_VERSION_DATA_KEY");
                        sendWearApiVersion();
                    }
                } else {
                    Log.d(TAG, "onReceive: Message not relevant");
                }
            }
        }
    };

    /**
     * Setting the package limits delivery to receivers in this app. A null context drops the
     * broadcast and logs an error.
     */
    public static void sendSecureBroadcast(Context context, Intent intent) {
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            Log.e(TAG, "sendSecureBroadcast: context is null WTF");
        }
    }

    @Override
    public void startSync() {
        Intent i = new Intent(application, TlcAddActivity.class);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("WEAR_AUDIT_ADD_SOURCE", "WEAR_AUDIT_ADD_WATCHFACE");
        application.startActivity(i);
    }

    @Override
    public void stopSync() {
        Intent i = new Intent(application, TlcAgendaTabsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The value 1 in "flag_open_fragment" tells the tabs activity which fragment to open.
        i.putExtra("flag_open_fragment", 1);
        application.startActivity(i);
    }

    @Override
    public void onText(String text) {
        // The incoming text is passed on as the agenda item id to open.
        Intent i = new Intent(application, TlcAgendaTabsActivity.class);
        Bundle b = new Bundle();
        b.putString("WEAR_AGENDA_ITEM_ID", text);
        i.putExtras(b);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(i);
    }

    @Override
    public boolean isCapable() {
        return TLCWearApplication.playStoreAvailable;
    }

    /**
     * isConnected is read before the recheck, and attach(null, null) finishes asynchronously. The
     * reply therefore carries the values from before the recheck. The null arguments also skip
     * every broadcast and finish call in attach.
     */
    public void replyPhoneCapability() {
        boolean isConnected = isConnected();
        if (!hasPhoneCapability || !isConnected) {
            Log.d(TAG, "replyForStandalonePhoneCapability: Recheck Phone Capability");
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
            attach(null, null);
        }
        Intent bridgeReplyIntent = new Intent("com.intel.wearable.tlc.WEAR_BRIDGE_RESPONSE");
        bridgeReplyIntent.putExtra("wear_bridge_response_phone_capability", hasPhoneCapability);
        bridgeReplyIntent.putExtra("wear_bridge_response_phone_connected", isConnected);
        application.sendBroadcast(bridgeReplyIntent);
    }

    public static void setCachedBucketData(final Context context, String cachedBucketData) {
        try {
            // "7" stores 7. A non-numeric string keeps the previous value, but the refresh below
            // still runs.
            cachedBucketDataSummary = Integer.parseInt(cachedBucketData);
        } catch (NumberFormatException e) {
            Log.e(TAG, "setCachedBucketData: ", e);
        }

        Log.d(TAG, "setCachedBucketData: -> providerUpdateRequester.requestUpdateAll with mCachedBucketDataSummary: " + cachedBucketDataSummary);

        // Asks every complication served by ComplicationDataProvider to refresh, so they can read
        // the new value.
        ComponentName componentName = new ComponentName(context, ComplicationDataProvider.class);
        ProviderUpdateRequester providerUpdateRequester = new ProviderUpdateRequester(context, componentName);

        providerUpdateRequester.requestUpdateAll();
    }

    /**
     * Every call also sends a keep-alive message to all nodes. It returns the current cached value
     * at once, without waiting for any reply.
     */
    public int getCachedBucketData() {
        Log.d(TAG, "getCachedBucketData: and keep alive mCachedBucketDataSummary:" + cachedBucketDataSummary);
        sendMessageToAllNodes(googleApiClient, "sendWearProtocolVersion()", "/WearWatchFaceService/wearComplicationProviderKeepAlivePath", "keepAlive".getBytes());
        return cachedBucketDataSummary;
    }
}
