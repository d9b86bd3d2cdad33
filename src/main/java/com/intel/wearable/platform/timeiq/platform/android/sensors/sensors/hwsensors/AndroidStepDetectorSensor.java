/*
 * Reports step detections from the platform step-detector hardware sensor as PEDOMETER data. Each
 * sensor event becomes a BaseSensorData stamped with the current wall-clock time; the event's
 * contents are not read, so every event counts as one detection.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;

public class AndroidStepDetectorSensor extends AbstractAndroidSensor implements SensorEventListener {

    public AndroidStepDetectorSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);
    }

    @Override
    @TargetApi(19)
    public boolean startSensor() {
        boolean result = false;
        // The SensorManager is fetched on each call rather than kept in a field.
        SensorManager mSensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // The delay is fixed at SENSOR_DELAY_NORMAL; a false result from registerListener leaves
        // the state unchanged and goes to handleError with ERROR_CANT_START.
        result = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (result) {
            m_sensorState = new  SensorState(SensorType.PEDOMETER, SensorStateType.Started);
        } else {
            handleError("Failed to start step detector Sensor" , new Exception("dummy"),  SensorState.ERROR_CANT_START);
        }
        return result;
    }

    @Override
    public boolean stopSensor() {
        SensorManager mSensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
        // unregisterListener(this) removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
        m_sensorState = new  SensorState(SensorType.PEDOMETER, SensorStateType.Stopped);
        return true;
    }

    @Override
    public boolean pauseSensor() {
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        return startSensor();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.PEDOMETER;
    }

    /**
     * Left empty because the delay is fixed at registration, so a change of interval has no effect
     * on this sensor.
     */
    @Override
    public void changeSampleRate(long intervalInMillis) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Wall-clock time is used instead of the event's own timestamp.
        long toStamp = System.currentTimeMillis();
        BaseSensorData sensorData = new  BaseSensorData(SensorType.PEDOMETER, toStamp);
        sendData(sensorData);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
