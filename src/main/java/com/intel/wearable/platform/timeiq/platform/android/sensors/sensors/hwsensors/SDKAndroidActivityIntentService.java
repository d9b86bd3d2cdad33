/*
 * IntentService that receives activity recognition results, republishes the probable activities
 * inside this process as a local broadcast, and, when the SDK is not yet initialized, first tries
 * to start the app's own service whose class name contains "BgService". findServiceName searches
 * the services declared in the app's package for a name substring. The other static helpers look
 * for a running service by name and post a notification with an incrementing id.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.intel.wearable.platform.timeiq.core.bootstrap.SDKLoader;

import sdk.timeiq.android.app.resources.R;

import java.util.ArrayList;
import java.util.List;

public class SDKAndroidActivityIntentService extends IntentService {
    private static final String TAG = SDKAndroidActivityIntentService.class.getSimpleName();

    public static final String PACKAGE_NAME = SDKAndroidActivityIntentService.class.getPackage().getName();
    /**
     * Action and extra keys are built from this class's package name; receivers must use these
     * constants to match.
     */
    public static final String BROADCAST_ACTION = PACKAGE_NAME + ".ACTIVITY_BROADCAST_ACTION";
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";

    /**
     * Static, so ids keep increasing across calls and each notification gets its own id instead of
     * replacing the previous one.
     */
    private static int m_notificationId = 0;

    public SDKAndroidActivityIntentService() {
        super(TAG);


    }

    private static final boolean SHOW_DEBUG_NOTIFICATION = false;

    @Override
    protected void onHandleIntent(Intent intent)
    {

        // extractResult returns null when the intent holds no result, and then the extra is sent
        // as a null list.
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent localIntent = new Intent(BROADCAST_ACTION);

        ArrayList<DetectedActivity> activities = null;

        if (result != null)
        {
            // The cast lets the list go into putExtra as an ArrayList; it throws
            // ClassCastException if another List type is returned.
            activities = (ArrayList<DetectedActivity>) result.getProbableActivities();

        }

        localIntent.putExtra(ACTIVITY_EXTRA,activities);


        // The start attempt comes before the broadcast, but the broadcast is sent in both cases.
        if(!SDKLoader.isInitialized()) {
            //try to start the service.

            ComponentName service = findServiceName(getApplicationContext(), "BgService");


            Intent startServiceIntent = new Intent();
            startServiceIntent.setComponent(service);
            startService(startServiceIntent);
        }

        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    public static ComponentName findServiceName(Context context, String serviceNameContains)
    {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Log.d(TAG, "Checking package: " + packageName);

        PackageInfo info;
        try{
            // GET_SERVICES is required for info.services to be filled in.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e){
            // The package is the app's own, so a lookup failure is rethrown as an unchecked
            // exception.
            throw new IllegalStateException("Could not get services for package " + packageName);
        }


        ServiceInfo[] services = info.services;
        if (services!=null) {

            // Returns the first declared service whose class name contains the substring, or null
            // if none matches or no services are declared.
            for (ServiceInfo service : services) {
                String name = service.name;

                if (name.contains(serviceNameContains)) {
                    Log.d(TAG, "Found service:" + name);
                    return new ComponentName(packageName, name);
                }
            }
        }
        return null;
    }

    private static boolean findRunningService(Context context, String serviceNameContains)
    {
        boolean bool = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the loop continues after a match, so
        // every matching service is logged.
        List< ActivityManager.RunningServiceInfo > services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for ( ActivityManager.RunningServiceInfo runningServiceInfo : services )
        {
            if (runningServiceInfo.service.getClassName().contains(serviceNameContains))
            {
                bool = true;

                Log.i(TAG, " found service:" + runningServiceInfo.service.getClassName());

            }
        }

        if (bool == false)
            Log.e(TAG, " service not found!!");

        return bool ;
    }

    public static void notify(Context context,String msg) {

        NotificationManager m_notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle("BGWatchDog")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);



        // Post-increment gives the first notification id 0, then 1, and so on.
        m_notificationMgr.notify(m_notificationId++, builder.build());
    }

}
