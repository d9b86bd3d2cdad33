package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Holds the battery state information fore the DeviceStateManager for notify to the listeners.
 *
 *
 */
public class BatteryStateInfo { // final Marked to Extensions

    /** Battery level. */
    private int m_batteryLevel = -1;
    /** Battery is low. */
    private boolean m_isBatteryLow = false;
    /** Charge method. */
    private ChargeMethod m_chargeMethod;

    /**
     * The level starts at -1 and the charge method at null (not NA) until they are set. Neither
     * the constructors nor the setters range-check the level.
     */
    public BatteryStateInfo() {
        // Empty
    }

    /**
     * Constructs the object with given parameters.
     * @param batteryLevel
     *            - battery level
     * @param chargeMethod
     *            - charge method
     * @param isBatteryLow
     *            - true for low level, otherwise false
     */
    public BatteryStateInfo(int batteryLevel, ChargeMethod chargeMethod, boolean isBatteryLow) {
        this.m_batteryLevel = batteryLevel;
        this.m_chargeMethod = chargeMethod;
        this.m_isBatteryLow = isBatteryLow;
    }

    /**
     * Constructs the object with given parameters.
     * @param batteryLevel
     *            - battery level
     * @param chargeMethod
     *            - charge method
     */
    public BatteryStateInfo(int batteryLevel, ChargeMethod chargeMethod) {
        // The two-argument form always starts with the low-battery flag false.
        this(batteryLevel, chargeMethod, false);
    }

    /**
     * Copy constructor.
     * @param batteryStateInfo
     *            - object to copy
     */
    public BatteryStateInfo(final BatteryStateInfo batteryStateInfo) {
        this(batteryStateInfo.m_batteryLevel, batteryStateInfo.getChargeMethod(), batteryStateInfo.m_isBatteryLow);
    }

    public final int getBatteryLevel() {
        return m_batteryLevel;
    }

    public final boolean isBatteryLow() {
        return m_isBatteryLow;
    }

    public final ChargeMethod getChargeMethod() {
        return m_chargeMethod;
    }

    /**
     * These setters make the object mutable, so an instance handed to listeners can still change
     * after notification.
     */
    public void setBatteryLow(boolean m_isBatteryLow) {
		this.m_isBatteryLow = m_isBatteryLow;
	}
    public void setBatteryLevel(int m_batteryLevel) {
		this.m_batteryLevel = m_batteryLevel;
	}
    public void setChargeMethod(ChargeMethod m_chargeMethod) {
		this.m_chargeMethod = m_chargeMethod;
	}

}
