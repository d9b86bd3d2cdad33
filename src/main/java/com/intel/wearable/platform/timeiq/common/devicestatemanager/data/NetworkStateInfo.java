package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the NETWORK state information for the DeviceStateManager for notify to the listeners.
 *
 */
public class NetworkStateInfo { // final Marked to Extensions

    /**
     * Value for full data bandwidth availability state.
     */
    private boolean m_isSendDataOverNetwork;

    /** Indication that network is roaming. */
    private boolean m_isRoaming;

    /** Indication that network over WIFI. */
    private boolean m_isNetworkOverWifi;

    /** Indication if there is a network at all. */
    private boolean m_isNetworkAvailable;

    /**
     * All four flags default to false, so a default-built instance reports no network until they
     * are set.
     */
    public NetworkStateInfo() {
        // Empty
    }

    /**
     * Constructs the object with given parameters.
     * @param isSendDataOverNetwork
     *            - true for full data bandwidth availability state, otherwise false
     * @param isRoaming
     *            - true for roaming, otherwise false
     * @param isNetworkOverWifi
     *            - true for network over WI_FI, otherwise false
     * @param isNetworkAvailable
     *            - true for network available, otherwise false
     */
    public NetworkStateInfo(boolean isSendDataOverNetwork, boolean isRoaming, boolean isNetworkOverWifi,
            boolean isNetworkAvailable) {
        // The flags are stored as given and never cross-checked. For example, over-WiFi true with
        // network-available false is accepted unchanged.
        this.m_isSendDataOverNetwork = isSendDataOverNetwork;
        this.m_isRoaming = isRoaming;
        this.m_isNetworkOverWifi = isNetworkOverWifi;
        this.m_isNetworkAvailable = isNetworkAvailable;
    }

    /**
     * Copy constructor.
     * @param networkStateInfo
     *            - object to copy
     */
    public NetworkStateInfo(final NetworkStateInfo networkStateInfo) {
        // The arguments must follow the constructor's order: send-data, roaming, WiFi, available.
        // All four are boolean, so a swap would compile and silently mix the flags.
        this(networkStateInfo.isSendDataOverNetwork(), networkStateInfo.isRoaming(), networkStateInfo.isNetworkOverWifi(),
                networkStateInfo.isNetworkAvailable());
    }

    public final boolean isSendDataOverNetwork() {
        return m_isSendDataOverNetwork;
    }

    public final boolean isRoaming() {
        return m_isRoaming;
    }

    public final boolean isNetworkOverWifi() {
        return m_isNetworkOverWifi;
    }

    public final boolean isNetworkAvailable() {
        return m_isNetworkAvailable;
    }

	/**
	 * Each setter changes one flag only; keeping the flags consistent with each other is up to the
	 * caller.
	 */
	public void setIsSendDataOverNetwork(boolean m_isSendDataOverNetwork) {
		this.m_isSendDataOverNetwork = m_isSendDataOverNetwork;
	}
	public void setIsRoaming(boolean m_isRoaming) {
		this.m_isRoaming = m_isRoaming;
	}
	public void setIsNetworkOverWifi(boolean m_isNetworkOverWifi) {
		this.m_isNetworkOverWifi = m_isNetworkOverWifi;
	}
	public void setIsNetworkAvailable(boolean m_isNetworkAvailable) {
		this.m_isNetworkAvailable = m_isNetworkAvailable;
	}

}
