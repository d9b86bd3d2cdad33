/*
 * Turns broadcast intents whose action names match UserInputType constants into timestamped user
 * input samples and passes them on through sendData. The constructor builds one IntentFilter with
 * an action per enum constant and then starts the sensor, which registers a single receiver on the
 * context and marks the state Started. Each received intent's action is mapped back to its enum
 * constant with valueOf and wrapped in UserInputData and UserInputSensorData stamped with the
 * current wall-clock time. stopSensor and pauseSensor return false and never unregister, so once
 * started the receiver stays registered.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputType;

public class AndroidUserInputSensor extends AbstractAndroidSensor{
    public static final String TAG = AndroidUserInputSensor.class.getSimpleName();

    private UserInputIntentReceiver m_userInputIntentReceiver;
    private IntentFilter            m_userInputIntentFilter;

    /**
     * @param context
     * @param sampleRateInMilliSec
     */
    public AndroidUserInputSensor(Context context, long sampleRateInMilliSec)
    {
        super(context, sampleRateInMilliSec);
        m_userInputIntentReceiver = new UserInputIntentReceiver();
        m_userInputIntentFilter = new IntentFilter();

        // Action names come from toString while onReceive maps them back with valueOf, so toString
        // must return the constant name for every value or matching intents will fail to convert.
        for(UserInputType type : UserInputType.values())
        {
            m_userInputIntentFilter.addAction( type.toString());
        }

        //start sensor
        startSensor();

    }

    private void registerUserInputListener()
    {
        // The inherited flag stops a second registerReceiver of the same receiver when startSensor
        // is called again, for example from resumeSensor.
        if (!m_isHWListenerRegistered)
        {
            m_context.registerReceiver(m_userInputIntentReceiver,m_userInputIntentFilter);
            TSOLogger.get().d(TAG, "Registered user input receiver");
            m_isHWListenerRegistered = true;
        }
    }

    @Override
    public boolean startSensor() {
        try
        {
            registerUserInputListener();
            m_sensorState = new SensorState(SensorType.USER_INPUT, SensorStateType.Started);
            return true;
        }
        catch (Exception e)
        {
            // On failure the state is not set to Started and the error is reported with
            // ERROR_CANT_START.
            handleError("Failed to start User Input Sensor", e, SensorState.ERROR_CANT_START);
        }
            return false;
    }

    @Override
    public boolean stopSensor() {
        //implementation no needed - should not be stopped
        return false;
    }

    @Override
    public boolean pauseSensor() {
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        try
        {
            // startSensor catches its own exceptions and skips registration if already registered,
            // so resuming a running sensor only changes the state to Resumed.
            startSensor();
            m_sensorState = new SensorState(SensorType.USER_INPUT, SensorStateType.Resumed);
            return true;
        }
        catch (Exception e)
        {
            handleError("Failed to unregister Wifi HW listener", e,SensorState.ERROR_CANT_RESUME);
            return false;
        }


    }

    private void unRegisterUserInputListener()
    {
        if (!m_isHWListenerRegistered)
        {
            m_context.unregisterReceiver(m_userInputIntentReceiver);
            m_isHWListenerRegistered = false;
        }
    }
    @Override
    public void changeSampleRate(long millis) {

    }

    @Override
    public SensorType getSensorType() {
        return SensorType.USER_INPUT;
    }

    private class UserInputIntentReceiver extends BroadcastReceiver
    {
        public UserInputIntentReceiver()
        {

        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            TSOLogger.get().d(TAG, "Got the intent: " + action);
            // valueOf throws IllegalArgumentException if the action is not exactly the name of a
            // UserInputType constant.
            UserInputType type = UserInputType.valueOf(action);
            processInput(type);
        }
    }


    private void processInput( UserInputType type )
    {
        UserInputData userInputData = new UserInputData(type);

        // The timestamp is taken when the broadcast is handled, not when the intent was sent.
        UserInputSensorData sensorData = new UserInputSensorData(System.currentTimeMillis(),userInputData );
        sendData(sensorData);
    }
}
