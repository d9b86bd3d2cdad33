package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the LOCATION SERVICES state information for the DeviceStateManager for notify to the listeners.
 *
 */
public class LocationServicesStateInfo { // final Marked to Extensions

    /** GPS availability. */
    private boolean m_isGPSAvailable = true;
    /** the location services flag availability. */
    private boolean m_isLocationServicesAvailable = true;

    /**
     * Both flags default to true, so a default-built instance reports GPS and location services as
     * available until a setter changes them.
     */
    public LocationServicesStateInfo() {
        // Empty
    }

    /**
     * Constructs the object with given parameters.
     * @param isGPSAvailable
     *            - true for GPS available, otherwise false
     * @param isLocationServicesAvailable
     *            - true for location services available, otherwise false
     */
    public LocationServicesStateInfo(boolean isGPSAvailable, boolean isLocationServicesAvailable) {
        this.m_isGPSAvailable = isGPSAvailable;
        this.m_isLocationServicesAvailable = isLocationServicesAvailable;
    }

    /**
     * Copy constructor.
     * @param locationServicesStateInfo
     *            - object to copy
     */
    public LocationServicesStateInfo(final LocationServicesStateInfo locationServicesStateInfo) {
        // Copies both flags by value. The copy is independent, so the setters on either object do
        // not affect the other.
        this(locationServicesStateInfo.isGPSAvailable(), locationServicesStateInfo.isLocationServicesAvailable());
    }

    public final boolean isGPSAvailable() {
        return m_isGPSAvailable;
    }

    public boolean isLocationServicesAvailable() {
        return m_isLocationServicesAvailable;
    }

	/**
	 * The two flags are independent; nothing stops GPS being true while location services are
	 * false.
	 */
	public void setGPSAvailable(boolean m_isGPSAvailable) {
		this.m_isGPSAvailable = m_isGPSAvailable;
	}
	public void setLocationServicesAvailable(boolean m_isLocationServicesAvailable) {
		this.m_isLocationServicesAvailable = m_isLocationServicesAvailable;
	}

}
