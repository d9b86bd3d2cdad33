/*
 * Application entry point that installs a crash handler passing uncaught throwables to
 * ErrorHandlerService, records phone Play Store availability, and owns one shared
 * WearConnectionUtils. Callers borrow the utils through getConnectionUtils and return them through
 * releaseConnectionUtils. A reference count decides when the client connects and when a delayed
 * disconnect runs.
 */
package com.intel.wearable.tlc;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.wearable.playstore.PlayStoreAvailability;
import com.intel.wearable.tlc.service.ErrorHandlerService;
import com.intel.wearable.tlc.utils.WearConnectionUtils;

public class TLCWearApplication extends Application {
    /**
     * Set to true in onCreate only when the availability check returns 2; nothing here resets it.
     */
    public static boolean playStoreAvailable = false;
    private static WearConnectionUtils connectionUtils;
    /**
     * Number of getConnectionUtils calls not yet released; the two synchronized static methods
     * change it under the class lock.
     */
    private static int connectionUtilsRefCount;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // The service start is requested first; then the handler saved in onCreate gets the
            // same thread and throwable, so earlier crash handling still happens.
            Intent errorService = new Intent(TLCWearApplication.this, ErrorHandlerService.class);
            errorService.putExtra("wear_exception_key", e);
            startService(errorService);

            defaultExceptionHandler.uncaughtException(thread, e);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TLCWearApplication", "onCreate: ");
        // Saved before the new handler is installed, so exceptionHandler can pass on to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        if(PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext()) == 2 ) {
            playStoreAvailable = true;
        }

        // The static methods below dereference this instance, so they need onCreate to have run
        // first.
        connectionUtils = new WearConnectionUtils(this);
    }


    @Override
    public void onTerminate() {
        Log.d("TLCWearApplication", "onTerminate: ");
        connectionUtils.disconnectClient();
        super.onTerminate();
    }

    public static synchronized WearConnectionUtils getConnectionUtils() {
        if (connectionUtilsRefCount < 0) {
            Log.e("TLCWearApplication", "getConnectionUtils: mConnectionUtilsRefCount < 0 ");
            connectionUtilsRefCount = 0;
        }
        // Only the borrower who finds the count at zero connects; two calls starting from zero
        // connect once and leave the count at 2.
        if (connectionUtilsRefCount == 0) {
            connectionUtils.connectClient();
        }
        connectionUtilsRefCount++;
        Log.d("TLCWearApplication", "getConnectionUtils: mConnectionUtilsRefCount=" + connectionUtilsRefCount);
        return connectionUtils;
    }

    public static synchronized void releaseConnectionUtils() {
        if (connectionUtilsRefCount <= 0) {
            Log.e("TLCWearApplication", "releaseConnectionUtils: mConnectionUtilsRefCount <= 0 set it to ZERO");
            connectionUtilsRefCount = 0;
        } else {
            // The count is clamped at zero, and every release schedules a disconnect check, which
            // acts only if the count is still zero.
            connectionUtilsRefCount--;
        }
        Log.d("TLCWearApplication", "releaseConnectionUtils: mConnectionUtilsRefCount: " + connectionUtilsRefCount);
        disconnectConnectionUtils();
    }

    /**
     * The delayed check runs on the main Looper, so callers may be on any thread (such as
     * ErrorHandlerService's worker).
     */
    private static void disconnectConnectionUtils() {
        Log.d("TLCWearApplication", "disconnectConnectionUtils: mConnectionUtilsRefCount:" + connectionUtilsRefCount);
        // Example: a release at count 1 drops it to 0 and posts a check for 2000 ms later. A
        // getConnectionUtils call in between raises the count to 1 and calls connectClient again,
        // so the check finds it above zero and skips the disconnect.
        if (connectionUtilsRefCount <= 0) {

            // Disconnect only if no one acquired the utils again during the delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (connectionUtilsRefCount <= 0) {
                        try {
                            Log.d("TLCWearApplication", "disconnectConnectionUtils execute");
                            connectionUtils.disconnectClient();
                        } catch (Exception e) {
                            Log.e("TLCWearApplication", "disconnectConnectionUtils ERROR: ", e);
                        }
                    } else {
                        Log.d("TLCWearApplication", "disconnectConnectionUtils execute but SKIP - RefCount change to: " + connectionUtilsRefCount);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Reads cached data from the shared utils without changing the reference count or connecting.
     */
    public static int getCachedBucketDataSummary() {
        Log.d("TLCWearApplication", "getCachedBucketDataSummary: ");
        return connectionUtils.getCachedBucketData();
    }
}
