/*
 * Measures how many bytes this app's UID sends and receives, using TrafficStats on a timer from
 * ITSOAlarmManager. The constructor records baseline byte counts and a time; each alarm computes
 * the differences since the previous reading, sends them as NetworkConsumptionData, moves the
 * baseline forward and arms the alarm again. Stopping cancels the pending alarm, and pausing is
 * the same as stopping.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.Context;
import android.net.TrafficStats;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.network.NetworkConsumptionData;

import java.util.UUID;

public class AndroidNetworkConsumptionSensor extends AbstractAndroidSensor implements ITSOAlarmListener {

    private static final String TAG = AndroidNetworkConsumptionSensor.class.getSimpleName();


    /**
     * Alarm action name; onAlarm ignores callbacks that carry any other action.
     */
    private static final String ACTION = "Network Consumption sensor";

    private final int m_processUId;
    private ITSOAlarmManager m_alarmManager;
    /**
     * Random per instance, so cancelAlarm and the re-arming in onAlarm refer only to this sensor's
     * alarm.
     */
    private final String m_alarmUUID;
    private long m_transmissionTime;
    private long m_transmittedBytesSize;
    private long m_receivedBytesSize;

    public AndroidNetworkConsumptionSensor(Context context, long sampleIntervalInMillis) {
        this(context, sampleIntervalInMillis, ClassFactory.getInstance().resolve(ITSOAlarmManager.class));
    }

    public AndroidNetworkConsumptionSensor(Context context, long sampleIntervalInMillis, ITSOAlarmManager alarmManager){
        super(context, sampleIntervalInMillis);
        m_alarmManager = alarmManager;
        m_alarmUUID = UUID.randomUUID().toString();
        m_processUId = android.os.Process.myUid();
        // Baselines are taken at construction and are not reset on start, so the first sample
        // after a start, or after a stop and restart, also counts traffic from before that start.
        m_transmittedBytesSize = TrafficStats.getUidTxBytes(m_processUId);
        m_receivedBytesSize = TrafficStats.getUidRxBytes(m_processUId);
        m_transmissionTime = System.currentTimeMillis();

    }

    @Override
    public boolean startSensor() {
        setAlarm();
        TSOLogger.get().d(TAG, "START " + SensorType.NETWORK + " SENSOR ....");
        m_sensorState = new  SensorState(SensorType.NETWORK, SensorStateType.Started);

        return true;
    }

    private void setAlarm(){
        // No data payload is attached; the alarm is armed again at the end of each handled
        // onAlarm, which produces the periodic sampling.
        m_alarmManager.setApproximateAlarm(this, ACTION, m_alarmUUID, null, getSampleIntervalInMillis());
    }


    @Override
    public void onAlarm(String action, String alarmUUID, String data) {
        if(action.equals(ACTION)) {
            long newTransmittedBytesSize = TrafficStats.getUidTxBytes(m_processUId);
            long newReceivedBytesSize = TrafficStats.getUidRxBytes(m_processUId);
            long newTransmissionTime = System.currentTimeMillis();
            // Example: a baseline of 1000 transmitted bytes and a new reading of 1500 give 500
            // bytes for this period.
            long transmittedBytes = newTransmittedBytesSize - m_transmittedBytesSize;
            long receivedBytes = newReceivedBytesSize - m_receivedBytesSize;
            long elapseTime = newTransmissionTime - m_transmissionTime;
            String message = "transmitted: "+transmittedBytes + " received: " + receivedBytes + " duration: " + elapseTime;
            // The record's timestamp is read again here, separately from newTransmissionTime,
            // which is used only for the duration.
            sendData(new NetworkConsumptionData(System.currentTimeMillis() , transmittedBytes , receivedBytes , elapseTime));

            // Moving the baselines forward makes each sample cover only the time since the
            // previous alarm.
            m_transmittedBytesSize = newTransmittedBytesSize;
            m_receivedBytesSize = newReceivedBytesSize;
            m_transmissionTime = newTransmissionTime;
            TSOLogger.get().d(TAG, "SENT DATA: " + message);
            setAlarm();

        }

    }

    @Override
    public boolean stopSensor() {
        m_alarmManager.cancelAlarm(this, m_alarmUUID);
        m_sensorState = new  SensorState(SensorType.NETWORK, SensorStateType.Stopped);
        return true;
    }

    @Override
    public boolean pauseSensor() {
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        // The pending alarm is cancelled before startSensor arms a new one with the same id.
        m_alarmManager.cancelAlarm(this, m_alarmUUID);
        return startSensor();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.NETWORK;
    }

    @Override
    public void changeSampleRate(long intervalInMillis) {
        // Negative intervals are ignored; a running sensor is stopped and started so the next
        // alarm uses the new interval.
        if (intervalInMillis > -1L) {
            setSampleIntervalInMillis(intervalInMillis);
            if (m_sensorState.getSensorStateType().equals(SensorStateType.Started) || m_sensorState.getSensorStateType().equals(SensorStateType.Resumed)) {
                stopSensor();
                startSensor();
            }
        }
    }
}
