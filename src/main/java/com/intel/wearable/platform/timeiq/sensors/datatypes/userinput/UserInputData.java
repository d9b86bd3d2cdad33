/*
 * Records one user interaction as a UserInputType plus a confirmed flag and converts it to and
 * from a map. The type is stored by its enum constant name, which is what valueOf reads back.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about user's interactions with TSO
 */
public class UserInputData implements IMappable
{
    public static final String USER_INPUT_TYPE_FIELD = "m_userInputType";
    public static final String IS_CONFIRMED_FIELD = "m_isConfirmed";
    private UserInputType m_userInputType;
    private boolean m_isConfirmed;

    public UserInputData()
    {
    }

    /**
     * Without an explicit flag the input counts as confirmed.
     */
    public UserInputData(UserInputType userInputType)
    {
        this.m_userInputType = userInputType;
        this.m_isConfirmed = true;
    }

    public UserInputData(UserInputType userInputType, boolean isConfirmed)
    {
        this.m_userInputType = userInputType;
        this.m_isConfirmed = isConfirmed;
    }

    public UserInputType getUserInputType()
    {
        return m_userInputType;
    }

    public boolean isConfirmed()
    {
        return m_isConfirmed;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectParams)
    {
        // Both keys must be present: unboxing a missing flag or passing a missing type to valueOf
        // throws NullPointerException. An unknown type name throws IllegalArgumentException.
        m_isConfirmed = (Boolean) objectParams.get(IS_CONFIRMED_FIELD);
        m_userInputType = UserInputType.valueOf((String) objectParams.get(USER_INPUT_TYPE_FIELD));
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> objectParams = new HashMap<>();
        objectParams.put(IS_CONFIRMED_FIELD, m_isConfirmed);
        if (m_userInputType != null)
        {
            // UserInputType does not override toString, so this writes the constant name, such as
            // WIDGET_VISIT_START, not the display label "visit start".
            objectParams.put(USER_INPUT_TYPE_FIELD, m_userInputType.toString());
        }
        return objectParams;
    }

    @Override
    public boolean equals(Object data)
    {
        if (this == data)
        {
            return true;
        }
        // Comparing classes makes a subclass instance unequal to a plain UserInputData with the
        // same values.
        if (data == null || getClass() != data.getClass())
        {
            return false;
        }
        if (!(data instanceof UserInputData))
        {
            return false;
        }

        UserInputData userInputData = (UserInputData) data;

        // Enum values are single instances, so == compares types correctly, including two nulls.
        return m_isConfirmed == userInputData.m_isConfirmed && m_userInputType == userInputData.m_userInputType;
    }

    @Override
    public int hashCode()
    {
        int result = m_userInputType != null ? m_userInputType.hashCode() : 0;
        result = 31 * result + (m_isConfirmed ? 1 : 0);
        return result;
    }
}
