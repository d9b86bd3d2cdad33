/*
 * Schedules alarms on the Android AlarmManager as broadcast PendingIntents aimed at
 * AlarmBroadcastReceiver, packing each TSOAlarmData field into intent extras, and hands fired
 * alarms back to the single registered listener. setAlarm keys each PendingIntent by the alarm's
 * integer id and records that id in m_activeAlarms; cancelAlarm, cancelAllAlarms and onReceive
 * take ids out again. The AlarmManager is fetched from the platform context on the first set or
 * cancel. register must come before any alarm fires, since onReceive with no listener only logs an
 * error.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.timer;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProvider;
import com.intel.wearable.platform.timeiq.common.timer.IAlarmProviderListener;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;

import java.util.List;
import java.util.Vector;

/**
 * AndroidAlarmProvider.java;
 * <p>
 * The effect of this class is the use of Android system alarm clock will cycle by time events respectively to different
 * modules, the hook-up module alarm behavior.
 */
public class AndroidAlarmProvider implements IAlarmProvider {
    private static final String TAG = "TSO " + AndroidAlarmProvider.class.getSimpleName();

    private final ITSOLogger m_logger;
    private final IPlatformServices m_platformServices;


    /**
     * Used as the action of both scheduled and cancelling intents; PendingIntent matching compares
     * action and component, so the two must stay identical.
     */
    private final String ALARM_PROVIDER_FILTER_ACTION = AlarmBroadcastReceiver.class.getName();
    private static final String ACTION_STR_KEY = "action";
    private static final String LISTENER_STR_KEY = "listener_key";
    private static final String ID_STR_KEY = "id";
    private static final String DATA_STR_KEY = "data";
    private static final String APPROXIMATE_BOOL_KEY = "approximate_key";
    private static final String ALARM_ID_INT_KEY = "alarm_id_int_key";
    
    /**
     * Set by register; the last listener registered replaces any earlier one.
     */
    private IAlarmProviderListener m_AlarmProviderListener;
    private AlarmManager m_androidAlarmManager; // lazily loaded from the context
    /**
     * Integer ids of alarms set and not yet cancelled or fired, which cancelAllAlarms walks;
     * setting the same id twice adds it twice, and each removal drops one entry.
     */
    protected final List<Integer> m_activeAlarms = new Vector<>();

    /**
     * The "alarm" type is runtime injectable, as it deals with alarms that have a receiver part in Android.
     * Once timer, it will pulse back to the AlarmReceiver. And thus, inject the AlarmProvider that can handle it
     * back to the ALARM-Rec.
     *
     * @param logger          which logger to use
     * @param platformServices which platform services to use
     */
    public AndroidAlarmProvider(ITSOLogger logger, IPlatformServices platformServices) {
        m_logger = logger;
        m_platformServices = platformServices;
    }

    public AndroidAlarmProvider() {
        this(ClassFactory.getInstance());
    }
    
    public AndroidAlarmProvider(ClassFactory classFactory) {
        // The logger comes from the global ClassFactory instance while platform services come from
        // the factory passed in.
        this(ClassFactory.getInstance().resolve(ITSOLogger.class),
                classFactory.resolve(IPlatformServices.class));
    }

    @Override
    public void register(IAlarmProviderListener AlarmProviderListener) {
        // onReceive forwards every fired alarm to this listener.
        m_AlarmProviderListener = AlarmProviderListener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALARM_PROVIDER_FILTER_ACTION);
        Context context = (Context) m_platformServices.getContext();
    }

    @Override
    public void setAlarm(TSOAlarmData alarmData) {
        Intent intent = new Intent((Context) m_platformServices.getContext(), AlarmBroadcastReceiver.class);

        intent.setAction(ALARM_PROVIDER_FILTER_ACTION);
        intent.putExtra(ACTION_STR_KEY, alarmData.m_action);
        intent.putExtra(ID_STR_KEY, alarmData.m_alarmId);
        intent.putExtra(LISTENER_STR_KEY, alarmData.m_listenerKey);
        intent.putExtra(APPROXIMATE_BOOL_KEY, alarmData.m_isApproximate);
        intent.putExtra(ALARM_ID_INT_KEY, alarmData.m_alarmIdInt);

        // Data is optional; when absent, onReceive's getString for it yields null.
        if (alarmData.m_data != null) {
            intent.putExtra(DATA_STR_KEY, alarmData.m_data);
        }

        Context context = (Context) m_platformServices.getContext();
        // The alarm's integer id is the request code, so alarms with different ids get separate
        // PendingIntents, while a second setAlarm with the same id updates the existing one's
        // extras and AlarmManager replaces the earlier trigger with the new one.
        PendingIntent pendingIntent = PendingIntent.
                getBroadcast(context, alarmData.m_alarmIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (m_androidAlarmManager == null) {
            m_androidAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }

        // Approximate alarms use set, which from API 19 on lets the system defer and batch
        // delivery; exact ones use setExact where available.
        if (alarmData.m_isApproximate) {
            setApproximateAlarm(alarmData.m_alarmTime, pendingIntent);
            m_logger.d(TAG, "setApproximateAlarm: set alarm: " + alarmData.toString());
        } else {
            setExactAlarm(alarmData.m_alarmTime, pendingIntent);

            m_logger.d(TAG, "setExactAlarm: set alarm: " + alarmData.toString());
        }

        m_activeAlarms.add(alarmData.m_alarmIdInt);
    }

    protected void setApproximateAlarm(long triggerAtTime, PendingIntent pendingIntent) {
        m_androidAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
    }

    @TargetApi(19)
    protected void setExactAlarm(long triggerAtTime, PendingIntent pendingIntent) {
        // Before API 19 set already fires at the exact time and setExact does not exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            m_androidAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            m_androidAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    @Override
    public void cancelAlarm(TSOAlarmData alarmData) {
        // Null data, or data whose m_active flag is false, is ignored.
        if ((alarmData != null) && (alarmData.m_active)) {
            cancelAlarmIntent(alarmData.m_alarmIdInt);
            // Boxing the id selects List.remove(Object); passing the raw int would remove by index
            // instead.
            m_activeAlarms.remove(new Integer(alarmData.m_alarmIdInt));

            m_logger.d(TAG, "cancelAlarm (send intent to remove) for : ID=" + alarmData.m_alarmId);
        }
    }

    protected void cancelAlarmIntent(int alarmIdInt) {
        Context context = (Context) m_platformServices.getContext();
        // must match the intent used in setAlarm (component and action) for the cancel to take effect
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction(ALARM_PROVIDER_FILTER_ACTION);
        // Extras do not count in PendingIntent matching, so this freshly built intent with the
        // same component, action and request code finds the scheduled one.
        PendingIntent pendingIntent = PendingIntent.
                getBroadcast(context, alarmIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (m_androidAlarmManager == null) {
            m_androidAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        m_androidAlarmManager.cancel(pendingIntent);
    }
    
    @Override
    public void cancelAllAlarms() {
        m_logger.d(TAG, "cancelAllAlarms");

        for (Integer alarmIdInt : m_activeAlarms) {
            cancelAlarmIntent(alarmIdInt);
        }

        m_activeAlarms.clear();
    }

    /**
     * Called by AlarmBroadcastReceiver with the fired intent.
     */
    public void onReceive(final Intent intent) {
        m_logger.d(TAG, "****** >>>  onReceive ********** IntentAction:" + intent.getAction());
        String intentAction = intent.getAction();

        String action = null;
        String data = null;
        String listenerKey = null;
        String id = null;
        boolean approximate = false;

        if (m_AlarmProviderListener != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                action = extras.getString(ACTION_STR_KEY);
                listenerKey = extras.getString(LISTENER_STR_KEY);
                // getInt returns 0 when the key is missing.
                int alarmIdInt = extras.getInt(ALARM_ID_INT_KEY);

                m_activeAlarms.remove(new Integer(alarmIdInt));
                
                // Without a listener key, id, data and approximate stay null or false, but the
                // listener is still called below with the action and key.
                if ((listenerKey != null) && !listenerKey.isEmpty()) {
                    data = extras.getString(DATA_STR_KEY);
                    id = extras.getString(ID_STR_KEY);
                    approximate = extras.getBoolean(APPROXIMATE_BOOL_KEY);

                    m_logger.d(TAG, "****** >>>  onReceive - m_AlarmProviderListener.onAlarm **********");
                } else {
                    m_logger.e(TAG, "onReceive: something is wrong: action: "+action+" listenerKey: "+listenerKey);
                }
            }
            
            // Runs whenever a listener is registered, even when the intent had no extras, in which
            // case every argument is null or false.
            m_AlarmProviderListener.onAlarm(approximate, action, id, listenerKey, data);
        } else {
            m_logger.e(TAG, "onReceive: something is wrong: intentAction: "+intentAction+" m_AlarmProviderListener: "+m_AlarmProviderListener);
        }
    }
}
