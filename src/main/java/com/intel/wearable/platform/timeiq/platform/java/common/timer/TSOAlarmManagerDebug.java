/*
 * Makes the alarm manager create only debug alarm records, so each alarm it creates carries a
 * creation number. setCurrentTime fires every queued alarm due by a given moment, as if time had
 * reached it, and removes those alarms from the queues. getAllAlarms and getAllAlarmsForListener
 * return snapshots of both queues, ordered by creation.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.timer;

import com.intel.wearable.platform.timeiq.common.timer.AlarmDataWithListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmData;
import com.intel.wearable.platform.timeiq.common.timer.TSOAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class TSOAlarmManagerDebug extends TSOAlarmManager {

    /**
     * Every alarm this manager builds through this method is a TSOAlarmDataDebug, and the casts in
     * getAllAlarms and getAllAlarmsForListener depend on that.
     */
    @Override
    protected TSOAlarmData createAlarmData(String action, String alarmId, String listenerKey, int interval, String data,
                                           long alarmTime, boolean isApproximate){
        return new TSOAlarmDataDebug(action, alarmId, listenerKey, interval, data, alarmTime, isApproximate);
    }

    public void setCurrentTime(long currentTime) {
        ArrayList<AlarmDataWithListener> retList = new ArrayList<>();
        synchronized (m_syncLock) {
            // Due alarms are gathered first and cancelled in a second loop, so neither queue is
            // modified while it is being iterated.
            Vector<TSOAlarmData> toStop = new Vector<>();
            for (TSOAlarmData data : m_approximateAlarmsQueue){
                // Example: with a current time of 5000, alarms at 4000 and 5000 are due, and one
                // at 6000 stays queued.
                if (data.m_alarmTime <= currentTime){
                    toStop.add(data);
                }
            }

            for (TSOAlarmData data : m_exactAlarmsQueue){
                if (data.m_alarmTime <= currentTime){
                    toStop.add(data);
                }
            }

            for (TSOAlarmData data : toStop){
                // The entry returned by addToAlarmsToTrigger supplies the listener under which the
                // fired alarm is cancelled, so that alarm does not fire again.
                cancelAlarmInternal(addToAlarmsToTrigger(retList, data).m_listener, data.m_alarmId);//cancel the triggered alarm
            }
        }

        // Listeners are called outside the lock and only after all due alarms have been removed,
        // so a callback that sets new alarms sees queues without the fired ones.
        for (AlarmDataWithListener dataToPerform : retList){
            dataToPerform.m_listener.onAlarm(dataToPerform.m_alarmData.m_action, dataToPerform.m_alarmData.m_alarmId, dataToPerform.m_alarmData.m_data);
        }
    }

    public Vector<TSOAlarmData> getAllAlarmsForListener(ITSOAlarmListener listener) {
        String key = getListenerKey(listener);
        Vector<TSOAlarmData> allAlarms = getAllAlarms();
        Vector<TSOAlarmDataDebug> tmp = new Vector<>();
        for (TSOAlarmData alarmData : allAlarms) {
            if (alarmData.m_listenerKey.equals(key))
                tmp.add((TSOAlarmDataDebug) alarmData);
        }
        Collections.sort(tmp, new AlarmDataCreationTimeComparator());
        // The sorted debug records are copied into a Vector typed for the base class, because a
        // Vector<TSOAlarmDataDebug> cannot be returned as a Vector<TSOAlarmData>.
        Vector<TSOAlarmData> retList = new Vector<>();
        retList.addAll(tmp);

        m_logger.d(TAG, "getAllAlarmsForListener: listener: " + listener + " \ndata: " + retList.toString());
        return retList;
    }

    public Vector<TSOAlarmData> getAllAlarms() {
        Vector<TSOAlarmDataDebug> tmp = null;
        
        synchronized (m_syncLock) {
            //copy alarms from both queues
            tmp = new Vector<>();
            for (TSOAlarmData data : m_approximateAlarmsQueue) {
                tmp.add((TSOAlarmDataDebug) data);
            }

            for (TSOAlarmData data : m_exactAlarmsQueue) {
                tmp.add((TSOAlarmDataDebug) data);
            }

            // Sorting is done on the private copy while the lock is held; the returned Vector is
            // new but holds the same alarm objects as the queues.
            Collections.sort(tmp, new AlarmDataCreationTimeComparator());
        }
        Vector<TSOAlarmData> retList = new Vector<>();
        retList.addAll(tmp);

        m_logger.d(TAG, "getAllAlarms: " + retList.toString());
        return retList;
    }
}
