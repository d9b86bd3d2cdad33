/*
 * Logs the service's class name. On API 25 and lower it asks ServiceStarter to start services
 * again from the application context. It then stops the given service in every case.
 */
package com.intel.wearable.tlc.support;

import android.app.Service;
import android.os.Build;
import android.util.Log;

import com.intel.wearable.tlc.main.ServiceStarter;

/**
 * Ends a background service whose start failed, so it is started again later: above API 25 its
 * onDestroy schedules the keep-alive job, below it an alarm starts it.
 */
public class ServiceRecovery {

    public static void restartService(Service service) {
        Log.d("TLC_ServiceRecovery", "restartService: " + service.getClass().getSimpleName());
        if (Build.VERSION.SDK_INT <= 25) {
            ServiceStarter.start(service.getApplicationContext());
        }
        service.stopSelf();
    }
}
