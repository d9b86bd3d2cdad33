package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

/**
 * Pairs a sensor type with a lifecycle state, a numeric code and a readable message. The message
 * is always derived from the code, so every constructor sets m_errorCode before calling
 * handleErrorCodeMessages. Success codes run from 0 to 5. Each ERROR_CANT_x code is 100 plus its
 * matching OK_AND_x code; for example, 101 pairs with 1 for starting. Codes 105 to 107 have no
 * success counterpart.
 */
public class SensorState {
    public static final short OK_AND_NOT_INITIATED = 0;

    public static final short OK_AND_STARTED = 1;
    public static final short ERROR_CANT_START = 101;

    public static final short OK_AND_STOPPED = 2;
    public static final short ERROR_CANT_STOP = 102;

    public static final short OK_AND_PAUSED = 3;
    public static final short ERROR_CANT_PAUSE = 103;

    public static final short OK_AND_RESUMED = 4;
    public static final short ERROR_CANT_RESUME = 104;

    public static final short UNKNOWN_STATE = 5;
    public static final short ERROR_PLATFORM_DISABLED = 105;
    public static final short ERROR_SENSOR_CONNECTION_FAILURE = 106;
    public static final short ERROR_SENSOR_CONNECTION_SUSPENDED = 107;

    private short m_errorCode;
    private SensorType m_sensorType;
    private SensorStateType m_sensorStateType;
    private String m_message;

    /**
     * Defaults to NotInitiated with code 0, giving the message "Not Initiated".
     */
    public SensorState(SensorType sensorType) {
        m_sensorType = sensorType;
        m_errorCode = OK_AND_NOT_INITIATED;
        m_sensorStateType = SensorStateType.NotInitiated;
        handleErrorCodeMessages();
    }

    /**
     * The code is derived from the state and the message from the code, in that order. Reversing
     * the calls would build the message from the default code 0. For example, Suspended gives code
     * 107, whose message is "Sensor suspended".
     */
    public SensorState(SensorType sensorType, SensorStateType sensorStateType) {
        m_sensorType = sensorType;
        m_sensorStateType = sensorStateType;
        handleLifeCycleErrorCodes(m_sensorStateType);
        handleErrorCodeMessages();
    }


    /**
     * The caller's code is kept as given and is not checked against sensorStateType.
     */
    public SensorState(SensorType sensorType, SensorStateType sensorStateType, short errorCode) {
        m_sensorType = sensorType;
        m_sensorStateType = sensorStateType;
        m_errorCode = errorCode;
        handleErrorCodeMessages();
    }

    public SensorStateType getSensorStateType() {
        return m_sensorStateType;
    }

    public short getErrorCode() {
        return m_errorCode;
    }

    public SensorType getSensorType() {
        return m_sensorType;
    }

    public String getMessage() {
        return m_message;
    }


    /**
     * NotInitiated, ERROR and UNKNOWN all fall to the default case and get UNKNOWN_STATE (5). So
     * NotInitiated passed through this path yields 5, not 0. A null state type throws
     * NullPointerException at the switch.
     */
    private void handleLifeCycleErrorCodes(SensorStateType sensorStateType) {
        switch (sensorStateType) {
            case Started:
                m_errorCode = OK_AND_STARTED;
                break;
            case Stopped:
                m_errorCode = OK_AND_STOPPED;
                break;
            case Paused:
                m_errorCode = OK_AND_PAUSED;
                break;
            case Resumed:
                m_errorCode = OK_AND_RESUMED;
                break;
            case Suspended:
                m_errorCode = ERROR_SENSOR_CONNECTION_SUSPENDED;
                break;
            default:
                m_errorCode = UNKNOWN_STATE;
        }
    }

    /**
     * Codes without a case here, namely UNKNOWN_STATE (5), ERROR_SENSOR_CONNECTION_FAILURE (106)
     * and any value from the three-argument constructor that is not listed, get "Unknown State".
     */
    private void handleErrorCodeMessages() {
        switch (m_errorCode) {
            case OK_AND_NOT_INITIATED:
                m_message = "Not Initiated";
                break;
            case OK_AND_STARTED:
                m_message = "Started OK";
                break;
            case OK_AND_PAUSED:
                m_message = "Paused OK";
                break;
            case OK_AND_RESUMED:
                m_message = "Resumed OK";
                break;
            case OK_AND_STOPPED:
                m_message = "Stopped OK";
                break;
            case ERROR_CANT_START:
                m_message = "Failed Starting";
                break;
            case ERROR_CANT_STOP:
                m_message = "Failed Stopping";
                break;
            case ERROR_CANT_PAUSE:
                m_message = "Failed Pausing";
                break;
            case ERROR_CANT_RESUME:
                m_message = "Failed Resuming";
                break;
            case ERROR_SENSOR_CONNECTION_SUSPENDED:
                m_message = "Sensor suspended";
                break;
            case ERROR_PLATFORM_DISABLED:
                m_message = "Sensor not enabled";
                break;
            default:
                m_message = "Unknown State";
        }

    }

}
