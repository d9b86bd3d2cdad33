/*
 * Gets, refreshes and deletes the Google Cloud Messaging token through Play services InstanceID,
 * and registers a broadcast receiver for incoming push intents. Each method fetches the Context
 * from IPlatformServices at call time and gets the InstanceID from it, so the provider holds no
 * token itself. When a token fetch fails, the failure is logged through ITSOLogger and the caller
 * gets null instead of an exception.
 */
package com.intel.wearable.platform.timeiq.platform.android.pushengine.gcm;

import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.iid.InstanceID;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushPlatformTokenProvider;
import com.intel.wearable.platform.timeiq.common.network.push.PushMsgManager;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.platform.android.pushengine.receiver.PushMsgReceiver;

import java.io.IOException;

public class AndroidPushPlatformTokenProvider implements IPushPlatformTokenProvider {

    private final ITSOLogger m_tsoLogger;
    private final IPlatformServices m_platformServices;
    public static final String TAG = "PUSH_AndroidPushPlatformTokenProvider";

    public AndroidPushPlatformTokenProvider() {
        this(ClassFactory.getInstance());
    }

    public AndroidPushPlatformTokenProvider(ClassFactory classFactory) {
        // Takes the logger from CommonClassPool, while only IPlatformServices is resolved from the
        // given factory.
        this(CommonClassPool.getTSOLogger(), classFactory.resolve(IPlatformServices.class));
    }

    public AndroidPushPlatformTokenProvider(ITSOLogger tsoLogger, IPlatformServices platformServices) {
        this.m_platformServices = platformServices;
        this.m_tsoLogger = tsoLogger;
    }

    @Override
    public String refreshAndGetNewToken() {
        Context context = (Context) m_platformServices.getContext();
        InstanceID instanceID = InstanceID.getInstance(context);
        // Delete the old InstanceID before requesting a new one
        try
        {
            // Deleting the instance ID revokes the tokens issued under it, so the getToken call
            // below yields a new token; any failure here is logged and ignored so the fetch still
            // runs.
            instanceID.deleteInstanceID();
        }
        catch (Exception e)
        {
            m_tsoLogger.w(TAG, "Failed to delete InstanceID token");
        }
        String msgAndroidToken = null;
        try {
            // getToken blocks on a network round trip, so this should run off the main thread; the
            // sender ID comes from PushMsgManager and the scope is GCM. An IOException leaves the
            // result null, while other exceptions propagate.
            msgAndroidToken = instanceID.getToken(PushMsgManager.getGcmSenderId(), "GCM",
                    null);
            m_tsoLogger.i(TAG, "New Token received");
        } catch (IOException e) {
            m_tsoLogger.w(TAG, "Failed to retrieve gcm token from the system", e);
        }
        return msgAndroidToken;
    }

    /**
     * return the token from google if exists else return null
     */
    @Override
    public String getCurrentToken()
    {
        Context context = (Context) m_platformServices.getContext();
        InstanceID instanceID = InstanceID.getInstance(context);
        String msgAndroidToken = null;
        try {
            // Sends the same request as refreshAndGetNewToken but does not delete the instance ID
            // first, so a token that already exists is returned.
            msgAndroidToken = instanceID.getToken(PushMsgManager.getGcmSenderId(), "GCM",
                    null);

            m_tsoLogger.i(TAG, "Token received");
        } catch (IOException e) {
            m_tsoLogger.w(TAG, "Failed to retrieve gcm token from the system", e);
        }
        return msgAndroidToken;
    }

    @Override
    public void initPushReceiver() {
        Context context = (Context) m_platformServices.getContext();

        // Each call creates and registers one more receiver instance, and nothing in this class
        // unregisters it.
        PushMsgReceiver receiver = new PushMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.c2dm.intent.RECEIVE");
        filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        filter.addAction("com.google.android.c2dm.intent.REGISTER");
        // Only senders holding the c2dm SEND permission can deliver to this receiver; the null
        // handler makes onReceive run on the main thread.
        context.registerReceiver(receiver, filter, "com.google.android.c2dm.permission.SEND", null);
    }

    @Override
    public void deleteToken() {
        Context context = (Context) m_platformServices.getContext();
        InstanceID instanceID = InstanceID.getInstance(context);
        try
        {
            // Catching Exception rather than only IOException means any failure here is logged,
            // and the method still returns normally.
            instanceID.deleteInstanceID();
        }
        catch (Exception e)
        {
            m_tsoLogger.w(TAG, "Failed to delete InstanceID token");
        }
    }
}
