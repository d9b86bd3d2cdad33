/*
 * Writes each device-idle change to the audit. registerForDozeChanges registers an anonymous
 * receiver for the idle-mode action. Each broadcast calls onDeviceIdleChanged, which reads the
 * current idle flag from PowerManager and audits it with the current time under DOZE_AUDIT. The
 * constructor fetches the Context and PowerManager once, and both steps share them.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IDozeModeHandler;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * Handler for doze mode intents.
 * Responsible for recording doze mode intents to the audit.
 */
public class AndroidDozeModeHandler implements IDozeModeHandler {

    private final static String TAG = "DOZE";
    ITSOTimeUtil timeUtil;
    Context context;
    PowerManager powerManager;
    IAuditManager auditManager;

    public AndroidDozeModeHandler() {
        this(ClassFactory.getInstance());
    }

    public AndroidDozeModeHandler(ClassFactory factory) {
        this(factory.resolve(IPlatformServices.class), factory.resolve(ITSOTimeUtil.class), factory.resolve(IAuditManager.class));
    }

    public AndroidDozeModeHandler(IPlatformServices platformServices, ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        this.timeUtil = timeUtil;
        this.context = (Context) platformServices.getContext();
        // getContext() must return a Context when this handler is built, because the PowerManager
        // is taken from it here.
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.auditManager = auditManager;
    }


    @Override
    public void registerForDozeChanges() {
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string as PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.
        intentFilter.addAction(ACTION_DEVICE_IDLE_MODE_CHANGED);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceIdleChanged();
            }
        };
        // The receiver is not kept, so it is never unregistered. Each call registers another
        // receiver, and every idle change is then audited once per registration.
        context.registerReceiver(receiver, intentFilter);
    }


    @SuppressLint("NewApi")
    private void onDeviceIdleChanged() {
        TSOLogger.get().d(TAG, "Handling Doze intent");

        boolean isIdle = false;
        // isDeviceIdleMode exists only from API 23, so older devices always audit false. This
        // guard is why the NewApi lint warning is suppressed.
        if (isAtLeastMarshmallow()) {
            isIdle = powerManager.isDeviceIdleMode();
        }
        TSOLogger.get().d(TAG, isIdle + "isIdle: "+ isIdle);
        // The timestamp comes from timeUtil at the moment the broadcast is handled.
        DozeModeAuditObj dozeModeAuditObj = new DozeModeAuditObj(this.timeUtil.getCurrentTimeMillis(), isIdle);
        auditManager.audit(dozeModeAuditObj, eAuditLabels.DOZE_AUDIT);
    }

    private boolean isAtLeastMarshmallow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static final String ACTION_DEVICE_IDLE_MODE_CHANGED = "android.os.action.DEVICE_IDLE_MODE_CHANGED";

}
