/*
 * A BATTERY sensor sample holding the low and charging flags, the charge method, the level and the
 * voltage. It is written to and read from a string-keyed map on top of the base fields.
 * isConnected is derived from the charge method rather than stored.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.battery;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class BatteryLeverInfoData extends BaseSensorData {

    //Fields
    private boolean m_isCharging, m_isBatteryLow;
    private ChargeMethod m_chargeMethod;
    private int m_level;
    private int m_voltage;

    //Constants
    public static final String IS_CHARGING_FIELD = "m_isCharging";
    public static final String IS_BATTERY_LOW = "m_isBatteryLow";
    public static final String CHARGE_METHOD_FIELD = "m_chargeMethod";
    public static final String LEVEL_FIELD = "m_level";
    public static final String VOLTAGE_FIELD = "m_voltage";


    //CTOR
    public BatteryLeverInfoData() {

    }

    /**
     * isBatteryLow comes before isCharging here, the reverse of the field declaration.
     */
    public BatteryLeverInfoData(long timestamp, boolean isBatteryLow, boolean isCharging, ChargeMethod chargeMethod, int level, int voltage) {
        super(SensorType.BATTERY, timestamp);
        m_isBatteryLow = isBatteryLow;
        m_isCharging = isCharging;
        m_chargeMethod = chargeMethod;
        m_level = level;
        m_voltage = voltage;
    }

    //Getters

    public boolean isCharging() {
        return m_isCharging;
    }

    public boolean isConnected() {
        // Connected means a charge method is set and is not NA; for example, a null method gives
        // false.
        return (m_chargeMethod != null && !m_chargeMethod.equals(ChargeMethod.NA));
    }

    public boolean isBatteryLow() {
        return m_isBatteryLow;
    }

    public ChargeMethod getChargeMethod() {
        return m_chargeMethod;
    }

    public int getLevel() {
        return m_level;
    }

    public int getVoltage() {
        return m_voltage;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> values) {
        if (values != null) {
            // Base fields are restored first, then the battery fields.
            super.initObjectFromMap(values);

            Object isBatteryLowObject = values.get(IS_BATTERY_LOW);
            // Only the low flag tolerates a missing key, defaulting to false.
            if (isBatteryLowObject != null) {
                m_isBatteryLow = (Boolean) isBatteryLowObject;
            } else {
                // missing value - battery is not considered low
                m_isBatteryLow = false;
            }
            // A missing charging key unboxes null and throws NullPointerException, so the map must
            // contain it.
            m_isCharging = (Boolean) values.get(IS_CHARGING_FIELD);
            // The charge method is stored as text. A missing key throws NullPointerException, and
            // a name with no matching constant throws IllegalArgumentException.
            m_chargeMethod = ChargeMethod.valueOf((String) values.get(CHARGE_METHOD_FIELD));

            // Level and voltage accept Integer or Double, and a Double is truncated: 3.7 becomes
            // 3. A missing key leaves the current value, which is 0 on a new object.
            if (values.get(LEVEL_FIELD) instanceof Integer) {
                m_level = (Integer) values.get(LEVEL_FIELD);
            }
            else if (values.get(LEVEL_FIELD) instanceof Double) {
                m_level = ((Double) values.get(LEVEL_FIELD)).intValue();
            }
            if (values.get(VOLTAGE_FIELD) instanceof Integer) {
                m_voltage = (Integer) values.get(VOLTAGE_FIELD);
            }
            else if (values.get(VOLTAGE_FIELD) instanceof Double) {
                m_voltage = ((Double) values.get(VOLTAGE_FIELD)).intValue();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> data = super.objectToMap();

        data.put(VOLTAGE_FIELD, m_voltage);
        data.put(LEVEL_FIELD, m_level);
        // The text written here must match what valueOf reads back in initObjectFromMap; a null
        // charge method throws NullPointerException here.
        data.put(CHARGE_METHOD_FIELD, m_chargeMethod.toString());
        data.put(IS_CHARGING_FIELD, m_isCharging);
        data.put(IS_BATTERY_LOW, m_isBatteryLow);

        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass requires the exact same class, so a subclass instance is never equal to this
        // one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BatteryLeverInfoData that = (BatteryLeverInfoData) o;

        return m_isBatteryLow == that.m_isBatteryLow &&
                m_isCharging == that.m_isCharging &&
                m_level == that.m_level &&
                m_voltage == that.m_voltage &&
                m_chargeMethod == that.m_chargeMethod;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_isBatteryLow ? 1 : 0);
        result = 31 * result + ((m_isCharging) ? 1 : 0);
        // A null charge method throws NullPointerException here.
        result = 31 * result + m_chargeMethod.hashCode();
        result = 31 * result + m_level;
        result = 31 * result + m_voltage;
        return result;
    }
}
