/*
 * Reports battery level and charging state to listeners. Starting the sensor registers one
 * receiver for battery low/okay and power connected/disconnected, plus battery-changed only when
 * USE_BATTERY_LEVEL_MONITORING is true. Each of those broadcasts, and each start, reads the sticky
 * battery-changed intent and turns it into BatteryLeverInfoData. A sample is sent only when the
 * whole-percent level or the charge method differs from the previous reading, and the last sample
 * sent is kept for getRecentSample. Pause and resume are just stop and start.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;

public class AndroidBatteryLevelAndChargingStateSensor extends AbstractAndroidSensor {
    /**
     * While false, level changes go unseen until a low, okay, power connect or disconnect
     * broadcast or a start triggers a poll.
     */
    private static boolean USE_BATTERY_LEVEL_MONITORING = false;
    /**
     * Changed only by ACTION_BATTERY_LOW and ACTION_BATTERY_OKAY, so it stays false until a low
     * broadcast arrives after registration.
     */
    private boolean m_isBatteryLow = false;
    private final BatteryChangedReceiver m_batteryChangedReceiver = new BatteryChangedReceiver();

    private static final String TAG = "TSO " + AndroidBatteryLevelAndChargingStateSensor.class.getSimpleName();


    public AndroidBatteryLevelAndChargingStateSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);
        TSOLogger.get().d(TAG, "CONSTRUCT BATTERY SENSOR ....");

    }

    /**
     * Level and method of the previous reading, starting as 0 and null, so the first reading
     * always differs and is sent.
     */
    private int m_recentBatteryLevel;
    private ChargeMethod m_recentChargeMethod;
    private BatteryLeverInfoData m_recentSampleData;


    public void listenOnBatteryChargeAndPower() {
        m_batteryChangedReceiver.listenOnBatteryChargeAndPower();
    }


    @Override
    public boolean startSensor() {
        boolean result = false;
        try {
            // Also polls right away, so listeners get a current sample on start without waiting
            // for a broadcast.
            listenOnBatteryChargeAndPower();
            TSOLogger.get().d(TAG, "START BATTERY SENSOR ....");

            m_sensorState = new SensorState(SensorType.BATTERY, SensorStateType.Started);
            result = true;

        } catch (Exception e) {
            TSOLogger.get().e("AndroidBatteryLevelAndChargingStateSensor", "Could not start battery sensor", e);
            m_sensorState = new SensorState(SensorType.BATTERY, SensorStateType.ERROR);
        }
        return result;
    }

    @Override
    public boolean stopSensor() {
        // Runs outside the try block; this method returns false on every path, and pauseSensor
        // passes that on.
        m_batteryChangedReceiver.stopListenOnBatteryChargeAndPower();
        try {
            TSOLogger.get().d(TAG, "STOP BATTERY SENSOR ....");
            m_sensorState = new SensorState(SensorType.BATTERY, SensorStateType.Stopped);

        } catch (Exception e) {
            TSOLogger.get().e("AndroidBatteryLevelAndChargingStateSensor", "Could not stop battery sensor", e);
            m_sensorState = new SensorState(SensorType.BATTERY, SensorStateType.ERROR);
        }
        return false;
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
        return SensorType.BATTERY;
    }

    @Override
    public void changeSampleRate(long sampleRate) {
        // not relevant
    }

    /**
     * One receiver instance is registered once per action with its own filter; the single
     * unregisterReceiver call below removes all of those registrations.
     */
    class BatteryChangedReceiver extends BroadcastReceiver {
        boolean isRegistered = false;
        /**
         * Guards isRegistered so repeated or overlapping starts and stops register and unregister
         * at most once each.
         */
        private Object m_lock = new Object();

        public void listenOnBatteryChargeAndPower() {
            synchronized (m_lock) {

                if (!isRegistered) {
                    registerIntent(Intent.ACTION_BATTERY_LOW);
                    registerIntent(Intent.ACTION_BATTERY_OKAY);
                    registerIntent(Intent.ACTION_POWER_CONNECTED);
                    registerIntent(Intent.ACTION_POWER_DISCONNECTED);


                    if (USE_BATTERY_LEVEL_MONITORING)
                        registerIntent(Intent.ACTION_BATTERY_CHANGED);

                    isRegistered = true;
                }
                pollBatteryState();
            }
        }

        private void registerIntent(String aIntentName) {
            IntentFilter filter = new IntentFilter(aIntentName);
            AndroidBatteryLevelAndChargingStateSensor.this.m_context.registerReceiver(this, filter);
        }

        private void pollBatteryState() {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and just returns the current sticky
            // battery-changed intent, or null if there is none, in which case no sample is
            // produced.
            Intent batteryStatus = AndroidBatteryLevelAndChargingStateSensor.this.m_context.registerReceiver(null, ifilter);
            if (batteryStatus != null)
                onReceiveBatteryChange(batteryStatus);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    TSOLogger.get().d(TAG, "received event: battery changed");
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    TSOLogger.get().d(TAG, "received event: battery low");
                    m_isBatteryLow = true;
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    TSOLogger.get().d(TAG, "received event: battery okay");
                    m_isBatteryLow = false;
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    TSOLogger.get().d(TAG, "received event: power connected");
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    TSOLogger.get().d(TAG, "received event: power disconnected");
                    break;
            }
            // Every action ends in a fresh poll, so data comes from the sticky intent, never from
            // the received intent's extras.
            pollBatteryState();
        }

        public void stopListenOnBatteryChargeAndPower() {
            synchronized (m_lock) {
                if (isRegistered) {
                    AndroidBatteryLevelAndChargingStateSensor.this.m_context.unregisterReceiver(this);
                    isRegistered = false;
                }
            }
        }
    }

    private void onReceiveBatteryChange(Intent batteryStatus) {
        double batteryPct;
        // Missing extras read as -1; an unmatched plug value, including unplugged, leaves the
        // charge method NA.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
// Are we charging / charged?
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isNotCharging = status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
// How are we charging?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        int volt = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        ChargeMethod chargeMethod = ChargeMethod.NA;
        if (usbCharge)
            chargeMethod = ChargeMethod.USB;
        else if (acCharge)
            chargeMethod = ChargeMethod.AC;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division then truncation: level 45 of scale 100 gives 45, and level 3 of scale 5
        // gives 60; if both extras are missing, -1 over -1 gives 100.
        batteryPct = level / (float) scale * 100;
        int recentBatteryLevel = (int) batteryPct;

        String message = String.format(
                "isBatLow:%s isCharging:%s, isNotCharging:%s, ChargeMethod:%s, chargePlug:%d, Level:%d, Voltage:%d, Temperature:%d, health:%d",
                m_isBatteryLow, isCharging, isNotCharging, chargeMethod.toString(), chargePlug, recentBatteryLevel, volt, temp, health);
        // Only level and charge method decide sending, so a change in battery-low, charging status
        // or voltage alone is logged as filtered and not sent.
        if (recentBatteryLevel != m_recentBatteryLevel || !chargeMethod.equals(m_recentChargeMethod)) {
            TSOLogger.get().d(TAG, "... BATTERY onReceive: " + message);
            m_recentSampleData =
                    new BatteryLeverInfoData(System.currentTimeMillis(), m_isBatteryLow, isCharging, chargeMethod, recentBatteryLevel, volt);
            sendData(m_recentSampleData);
        } else {
            TSOLogger.get().d(TAG, "... BATTERY onReceive: FILTERED!! " + message);
        }
        // Updated whether or not the sample was sent, so each comparison is against the reading
        // just before it.
        m_recentBatteryLevel = recentBatteryLevel;
        m_recentChargeMethod = chargeMethod;

    }

    @Override
    public BaseSensorData getRecentSample() {
        return m_recentSampleData;
    }
}
