/*
 * Creates one TimeIQApi and one TLCController on start, after the factory setup, and gives the
 * same instances to every caller. It also keeps a synchronized list of open screens, which
 * MainActivityBase adds in runOnCreateChecks and removes in onDestroy.
 */
package com.intel.wearable.tlc;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.intel.wearable.platform.timeiq.api.TimeIQApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone program's Application: holds the SDK's API object and the login controller.
 */
public class TLCApplication extends Application {

    private static final String TAG = "TLC_TLCApplication";

    private TimeIQApi timeIQApi;
    private TLCController tlcController;
    /**
     * Holds the Activity objects themselves until they are removed; its size is the count that
     * gets logged.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Registered before the SDK starts: the tutorial resolves its trackers on the first start.
        TlcFactoryInitializer.init();
        timeIQApi = new TimeIQApi();
        tlcController = new TLCController(this, timeIQApi);
    }

    public TLCController getTlcController() {
        return tlcController;
    }

    public LoginManager getLoginManager() {
        // The controller itself under its interface, so both getters return the same object.
        return tlcController;
    }

    public TimeIQApi getTimeIQApi() {
        return timeIQApi;
    }

    /**
     * Counts the program's open screens.
     */
    public synchronized void addActivityRefCount(Activity activity) {
        // Adding the same screen twice counts it once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        Log.d(TAG, "addActivityRefCount: " + activities.size());
    }

    public synchronized void removeActivityRefCount(Activity activity) {
        activities.remove(activity);
        Log.d(TAG, "removeActivityRefCount: " + activities.size());
    }
}
