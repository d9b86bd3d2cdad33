/*
 * Reports battery saver state as POWER_SAVING_MODE_ON error-state messages on the internal message
 * engine. init registers this object for the power-save-mode broadcast and posts the current
 * state; each later broadcast stores its context and posts again. On API 21 and later the state
 * comes from the platform PowerManager flag, with Settings.System keys from some manufacturers as
 * a fallback. All of these are read through the stored context.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.device.devicebatterysaver.IPowerSaveMode;

public class AndroidPowerSaveModeReceiver extends BroadcastReceiver implements IPowerSaveMode {

    /**
     * This is the same action string as PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.
     */
    public static final String ACTION_ANDROID_POWER_SAVE_MODE_CHANGED = "android.os.action.POWER_SAVE_MODE_CHANGED";

    private final static String TAG = "AndroidPowerSaveModeReceiver";
    /**
     * Set by init or onReceive. The settings and PowerManager checks read it, so
     * isBatterySaverModeEnabled needs one of those to have run first.
     */
    private Context mContext;

    private IPlatformServices mPlatformServices;
    private ITSOLogger mLogger;
    IInternalMessageEngine m_msgHandler;

    public AndroidPowerSaveModeReceiver() {
        this(ClassFactory.getInstance());
    }

    public AndroidPowerSaveModeReceiver(ClassFactory classFactory) {
        this(classFactory.resolve(IPlatformServices.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IInternalMessageEngine.class));
    }

    public AndroidPowerSaveModeReceiver(IPlatformServices platformServices, ITSOLogger aTSOLogger,
                                        IInternalMessageEngine msgHandler) {
        mPlatformServices = platformServices;
        mLogger = aTSOLogger;
        m_msgHandler = msgHandler;
    }

    @Override
    public void init() {
        mLogger.d(TAG, "AndroidPowerSaveModeReceiver: initialized");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ANDROID_POWER_SAVE_MODE_CHANGED);
        Context context = (Context) mPlatformServices.getContext();
        // Registers this same object, so its onReceive handles the broadcasts.
        context.registerReceiver(this, filter);
        mContext = context;
        // Posts the current state at once, so listeners learn it before any change broadcast
        // arrives.
        sendPowerSaverState();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        sendPowerSaverState();
    }

    private void sendPowerSaverState() {

        // Posted on every call with no comparison against the active error state, so an unchanged
        // state is sent again.
        boolean isBatteryReceiverState = isBatterySaverModeEnabled();
        ErrorStateMsg errorStateMsg =
                new ErrorStateMsg(ErrorStateType.POWER_SAVING_MODE_ON, isBatteryReceiverState);
        MessageImpl message = new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg);
        m_msgHandler.addMessage(message);
        mLogger.d(TAG, "Battery Saver mode changed");
    }

    private boolean getBooleanSetting(String key) {
        String s = android.provider.Settings.System.getString(mContext.getContentResolver(), key);
        // A missing key gives null and therefore false; only the exact string "1" counts as on.
        if (s != null && s.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    //get if battery saver mode is enable for common manufacturers
    private boolean getExtraCheckForPowerSaving() {
        //HTC
        String noneNativeNotification;
        if (getBooleanSetting("user_powersaver_enable")) {
            mLogger.d(TAG, "HTC Device is detected - user_powersaver_enable");
            return true;
        } else {

            //SAMSUNG
            noneNativeNotification = Settings.System.getString(mContext.getContentResolver(), "powersaving_switch");
            // True when powersaving_switch holds any non-empty value.
            boolean noneNativeAmsungNotification = (noneNativeNotification != null && !noneNativeNotification.equals("")) ? true : false;
            // psm_switch counts only when powersaving_switch is absent or empty. Example:
            // powersaving_switch "0" with psm_switch "1" gives false, powersaving_switch absent
            // with psm_switch "1" gives true, and powersaving_switch "1" gives true.
            if ((!noneNativeAmsungNotification && getBooleanSetting("psm_switch")) || getBooleanSetting("powersaving_switch")) {
                mLogger.d(TAG, "SAMSUNG Device is detected - psm_switch || powersaving_switch");
                return true;
            }
        }
        return false;
    }

    private boolean getNativeCheckForPowerSaving() {

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isPowerSaveEnabled = false;
        if (powerManager != null) {

            // isPowerSaveMode exists from API 21. Below that this method returns false, and only
            // the manufacturer settings can report saver mode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                isPowerSaveEnabled = powerManager.isPowerSaveMode();
            }
        }
        return isPowerSaveEnabled;
    }

    @Override
    public boolean isBatterySaverModeEnabled() {
        boolean isBatterySaverEnabled = getNativeCheckForPowerSaving();

        // The result is the native flag OR the manufacturer checks. The settings are read only
        // when the native check reports off.
        if (!isBatterySaverEnabled) {
            isBatterySaverEnabled = getExtraCheckForPowerSaving();
        }
        return isBatterySaverEnabled;
    }
}
