/*
 * Base class for sensors that hand their samples to one listener. It holds three pieces of shared
 * state: the registered listener, the current SensorState and the sample interval. Subclasses
 * implement the lifecycle and type methods and call sendData or sendStatusData when they have
 * something to report. Each send is forwarded to the listener, and the listener's Future comes
 * back to the caller; if no listener is registered the result is null. handleError logs a failure
 * and moves the sensor into an ERROR state.
 */
package com.intel.wearable.platform.timeiq.sensors.hwsensors;

import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;

import java.util.concurrent.Future;

/**
 * Base class for hardware sensors
 */
public abstract class AbstractHWSensor {
    private static final String TAG = AbstractHWSensor.class.getSimpleName();
    /**
     * Only one listener is held, so a second registerListener replaces the first rather than
     * adding to it.
     */
    private IHWSensorListener m_listener;
    protected SensorState m_sensorState;
    protected long m_sampleIntervalInMillis = -1;
    
    /**
     * Calls the subclass's getSensorType before any subclass constructor body has run, so the
     * initial state is built from whatever that method returns at that moment.
     */
    private AbstractHWSensor(){
        m_sensorState = new SensorState(this.getSensorType());
    }

    /**
     * Create a new hardware sensor
     * @param i_sampleIntervalInMillis - set the sample interval. -1 means - there is no sample rate for this sensor
     */
    protected AbstractHWSensor(long i_sampleIntervalInMillis){
    	// this() must run first so the initial state exists; the given interval then replaces the
    	// default of -1.
    	this();
        this.m_sampleIntervalInMillis = i_sampleIntervalInMillis;
    }


    public void registerListener(IHWSensorListener i_listener) {
        // The log line dereferences i_listener, so passing null throws NullPointerException; use
        // unRegisterListener to detach instead.
        TSOLogger.get().d(TAG, "registerListener " + i_listener.getClass().getSimpleName() );
        m_listener = i_listener;
    }

    public void unRegisterListener() {
        m_listener = null;
    }

    public IHWSensorListener getListener() {
        return m_listener;
    }

    /**
     * Returns the listener's Future unchanged, or null when nothing is registered, so callers must
     * allow for a null result.
     */
    public  <T extends BaseSensorData> Future<?> sendData(T i_data) {
        // i_data is dereferenced for logging before the listener check, so null data throws even
        // when no listener is registered.
        TSOLogger.get().d(TAG, "Send data for " + i_data.getSensorType() + " , listener is : " + ((m_listener !=null)? "Exists" : "NULL"));
    	if (m_listener != null) {
        	return m_listener.onSensorDataReceived(i_data);
        }
    	return null;
    }
    
    public  <T extends BaseSensorStatusData> Future<?> sendStatusData(T i_data) {
        TSOLogger.get().d(TAG, "Send Status data for " + i_data.getSensorType() + " , listener is : " + ((m_listener !=null)? "Exists" : "NULL"));
    	if (m_listener != null)
        	return m_listener.onSensorStatusDataReceived(i_data);
    	return null;
    }

    public SensorState getSensorState() {
        return m_sensorState;
    }
    
    /**
     * The state object is replaced, not changed in place. The sensor reports ERROR with errorCode
     * until a subclass assigns a new state, for example on its next start.
     */
    protected void handleError(String i_message, Exception i_exception, short errorCode){
    	TSOLogger.get().e(TAG, i_message, i_exception);
    	this.m_sensorState = new SensorState(this.getSensorType(), SensorStateType.ERROR, errorCode);
    }

    /**
     * return the sensor sample interval. -1 means that this sensor has no sample interval
     * @return sample interval
     */
	public long getSampleIntervalInMillis() {
		return m_sampleIntervalInMillis;
	}

	/**
	 * set the sample interval for that sensor
	 * @param m_sampleIntervalInMillis - sample interval
	 */
	public void setSampleIntervalInMillis(long m_sampleIntervalInMillis) {
		this.m_sampleIntervalInMillis = m_sampleIntervalInMillis;
	}


    public abstract boolean startSensor();
    public abstract boolean stopSensor();
    public abstract boolean pauseSensor();
    public abstract boolean resumeSensor();
    public abstract SensorType getSensorType();
    public abstract void changeSampleRate(long i_sampleIntervalInMillis);
    /**
     * Defaults to null, meaning no cached sample; subclasses that keep one override this.
     */
    public  BaseSensorData getRecentSample() {return null;}
}
