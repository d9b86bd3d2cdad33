/*
 * Wraps a UserInputData as a USER_INPUT sensor reading, storing it in the map as a nested map
 * under its own key. equals and hashCode add the wrapped data to the base class comparison.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class UserInputSensorData extends BaseSensorData
{
    public static final String USER_INFO_DATA_FIELD = "m_userInfoData";
    /**
     * May be null after the no-arg constructor or when null is passed in.
     */
    protected UserInputData m_userInfoData;

    public UserInputSensorData()
    {
    }

    public UserInputSensorData(long timestamp, UserInputData userInfoData)
    {
        super(SensorType.USER_INPUT, timestamp);
        m_userInfoData = userInfoData;
    }

    public UserInputData getUserInfoData()
    {
        return m_userInfoData;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectParams)
    {
        super.initObjectFromMap(objectParams);
        // A new UserInputData is always created, so the nested map must be present and hold both
        // of its keys or the read fails.
        m_userInfoData = new UserInputData();
        m_userInfoData.initObjectFromMap((Map<String, Object>) objectParams.get(USER_INFO_DATA_FIELD));
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> objectParams = super.objectToMap();
        if (m_userInfoData != null)
        {
            // A null UserInputData is left out, so the map then has no nested entry.
            objectParams.put(USER_INFO_DATA_FIELD, m_userInfoData.objectToMap());
        }

        return objectParams;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        if (!(o instanceof UserInputSensorData))
        {
            return false;
        }

        UserInputSensorData that = (UserInputSensorData) o;

        // Treats two null UserInputData values as equal and otherwise compares them with
        // UserInputData.equals.
        return !(m_userInfoData != null ? !m_userInfoData.equals(that.m_userInfoData) : that.m_userInfoData != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (m_userInfoData != null ? m_userInfoData.hashCode() : 0);
        return result;
    }
}
