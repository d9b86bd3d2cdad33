/*
 * Turns location-provider broadcasts into NO_LOCATION_USER_INITIATED and
 * LOW_ACCURACY_USER_INITIATED error-state messages on the internal message engine. The receiver
 * acts only once it has a message engine, bound from ClassFactory after SDKLoader reports
 * initialized, either at construction or on a later broadcast. verifyLocationServicesStatus reads
 * the GPS and network providers. checkLocationServices always runs, and checkLowAccuracy runs if
 * any provider is on. Each compares the new state with what IErrorStateManager reports as active
 * and posts a message only on a change.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.core.bootstrap.SDKLoader;

public class AndroidLocationProviderChangeReceiver extends BroadcastReceiver {
    private final  static String TAG = AndroidLocationProviderChangeReceiver.class.getName();
    private IInternalMessageEngine msgHandler;
    private ITSOLogger logger;

    /**
     * When SDKLoader is not initialized yet, msgHandler stays null until a broadcast comes after the
     * SDK has started (onReceive binds then); broadcasts before that are ignored.
     */
    public AndroidLocationProviderChangeReceiver() {
        // The returned instance is unused; only the isInitialized check decides whether the
        // dependencies are bound now.
        SDKLoader.getInstance();
        if(SDKLoader.isInitialized()) {
            init(ClassFactory.getInstance().resolve(IInternalMessageEngine.class), ClassFactory.getInstance().resolve(ITSOLogger.class));
        }
    }

    private void init(IInternalMessageEngine mgsHandler, ITSOLogger logger) {
        this.msgHandler = mgsHandler;
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (msgHandler == null && SDKLoader.isInitialized()) {
            init(ClassFactory.getInstance().resolve(IInternalMessageEngine.class), ClassFactory.getInstance().resolve(ITSOLogger.class));
        }
        if (msgHandler != null) {
            verifyLocationServicesStatus(context, msgHandler);
        }
    }

    /**
     * Public and static, so it can run without a receiver instance. It needs a context for the
     * location service and looks up IErrorStateManager through ClassFactory.
     */
    public static void verifyLocationServicesStatus(Context context, IInternalMessageEngine mgsHandler) {
        // verify location services state
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Example: GPS off and network on gives true. The no-location error is then cleared if
        // active, and the low-accuracy check runs with one provider, which reports low accuracy.
        boolean isProviderEnable = isGPSEnabled || isNetworkEnabled;
        checkLocationServices(isProviderEnable, mgsHandler);
        // With no provider on, the low-accuracy state is left as it is.
        if (isProviderEnable) {
            checkLowAccuracy(isGPSEnabled, isNetworkEnabled, mgsHandler);
        }
    }

    private static void checkLocationServices(boolean isLocationProviderEnabled, IInternalMessageEngine msgHandler) {
        // check error state
        IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
        boolean isErrorStateActive = errorStateManager.isErrorActive(ErrorStateType.NO_LOCATION_USER_INITIATED);
        boolean newStateIsError = isLocationProviderEnabled ? false : true;

        // Posts only when the new state differs from the active one. An inactive error with
        // providers off posts true; an active error with a provider back on posts false; matching
        // states post nothing.
        if ((!isErrorStateActive && newStateIsError) || (isErrorStateActive && !newStateIsError)) {
            ErrorStateMsg errorStateMsg = new ErrorStateMsg(ErrorStateType.NO_LOCATION_USER_INITIATED, newStateIsError);
            MessageImpl message = new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg);
            msgHandler.addMessage(message);
        }
    }

    private static void checkLowAccuracy(boolean isGPSEnabled, boolean isNetworkEnabled, IInternalMessageEngine msgHandler) {
        boolean isLowAccuracy = true;
        // Only both providers on counts as full accuracy; either one alone is low.
        if (isGPSEnabled && isNetworkEnabled) {
            isLowAccuracy = false;
        }

        // check error state
        IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
        boolean isErrorStateActive= errorStateManager.isErrorActive(ErrorStateType.LOW_ACCURACY_USER_INITIATED);

        // Applies the same change-only rule as checkLocationServices to the low-accuracy error.
        if ((!isErrorStateActive && isLowAccuracy) || (isErrorStateActive && !isLowAccuracy)) {
            ErrorStateMsg errorStateMsg = new ErrorStateMsg(ErrorStateType.LOW_ACCURACY_USER_INITIATED, isLowAccuracy);
            MessageImpl message = new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE, errorStateMsg);
            msgHandler.addMessage(message);
        }
    }
}
