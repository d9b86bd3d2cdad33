package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the information of phone state for the DeviceStateManager for notify to the listeners.
 *
 */
public class PhoneStateInfo { // final Marked to Extensions

    /** Airplane mode indication. */
    private boolean m_isAirplaneMode;

    /**
     * Airplane mode defaults to false. There is no setter, so the flag is fixed once the object is
     * built.
     */
    public PhoneStateInfo() {
        // Empty
    }

    /**
     * Constructs the object with given parameters.
     * @param isAirplaneMode
     *            - true for AirPlane Mode, otherwise false
     */
    public PhoneStateInfo(boolean isAirplaneMode) {
        this.m_isAirplaneMode = isAirplaneMode;
    }

    public boolean isAirplaneMode() {
        return m_isAirplaneMode;
    }

}
