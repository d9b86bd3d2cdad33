/*
 * Wakeful broadcast receiver for incoming push intents. When the extras carry a message type equal
 * to the secured push type, it resolves the push manager from the class factory and asks it to
 * pull the message from the server. Any exception is logged, and the result code is set to OK
 * either way.
 */
package com.intel.wearable.platform.timeiq.platform.android.pushengine.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushManager;
import com.intel.wearable.platform.timeiq.push.PushType;

public class PushMsgReceiver extends WakefulBroadcastReceiver {

    public static final String MSG_TYPE = "msgType";

    public PushMsgReceiver() {
        super();
    }

    public String TAG = "PUSH_PushMsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "New push Message received ");
            if (intent != null) {
                Bundle payload = intent.getExtras();
                // Only the type key is read, and other extras are ignored. A null extras bundle
                // throws here and ends in the catch below.
                if (payload.containsKey(MSG_TYPE) && payload.get(MSG_TYPE).equals(PushType.PUSH_SECURED.toString())) {
                    IPushManager pushManager = ClassFactory.getInstance().tryResolve(IPushManager.class);
                    // The null check covers a class factory with no push manager registered, in
                    // which case nothing is pulled.
                    if (pushManager != null) {
                        pushManager.pullPushMsgFromServer();
                    }
                }
            }
        } catch (Exception exc) {
            Log.e(TAG, "Failed to parse message", exc);
        }
        setResultCode(Activity.RESULT_OK);
    }
}
