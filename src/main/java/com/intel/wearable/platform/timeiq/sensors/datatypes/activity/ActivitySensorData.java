/*
 * An ACTIVITY sensor sample carrying a list of activity guesses. objectToMap extends the base map
 * with a list of per-guess maps, and initObjectFromMap rebuilds each guess through
 * PlacesActivityType. Equality and hash add the list to the base fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.activity;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitySensorData extends BaseSensorData {

    //Fields
    private List<PlacesActivityType> m_probableActivities;
    public static final String PROBABLE_ACTIVITIES_FIELD = "m_probableActivities";

    // Activity type values
    public static final int kInVehicle = 0;
    public static final int kOnBicycle = 1;
    public static final int kOnFoot = 2;
    public static final int kStill = 3;
    public static final int kUnknown = 4;
    public static final int kTilting = 5;
    public static final int kWalking = 7;
    public static final int kRunning = 8;



    //CTOR
    public ActivitySensorData() {

    }

    public ActivitySensorData(long timestamp, List<PlacesActivityType> probableActivityTypes) {
        super(SensorType.ACTIVITY, timestamp);
        m_probableActivities = probableActivityTypes;
    }

    //Getters

    public List<PlacesActivityType> getProbableActivities() {
        return m_probableActivities;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> values) {
        if (values != null) {
            // The list is recreated before parsing, so after this call it is never null, even when
            // the key is missing.
            m_probableActivities = new ArrayList<>();
            super.initObjectFromMap(values);
            // The unchecked cast expects an ArrayList of maps; any other List class throws
            // ClassCastException.
            ArrayList<Map<String,Object>> activityList = (ArrayList<Map<String,Object>>)values.get(PROBABLE_ACTIVITIES_FIELD);

            if (activityList != null) {
                for (Integer index = 0; index < activityList.size(); index++) {
                    PlacesActivityType audit = new PlacesActivityType();
                    // A null entry yields a default guess with confidence 0, type 0 and a null
                    // name.
                    audit.initObjectFromMap(activityList.get(index));
                    m_probableActivities.add(audit);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> data = super.objectToMap();

        // A null or empty list is written as no key at all, and reading it back gives an empty
        // list, so null and empty are not told apart after a round trip.
        if (m_probableActivities != null && !m_probableActivities.isEmpty()) {
            List<Map<String, Object>> probableActivitiesList = new ArrayList<>(m_probableActivities.size());
            for (int i = 0; i < m_probableActivities.size(); i++)
                if (m_probableActivities.get(i) != null)
                    probableActivitiesList.add(m_probableActivities.get(i).objectToMap());

            data.put(PROBABLE_ACTIVITIES_FIELD, probableActivitiesList);
        }

        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivitySensorData)) return false;
        if (!super.equals(o)) return false;

        ActivitySensorData that = (ActivitySensorData) o;

        // List equality compares elements in order, so the same guesses in a different order are
        // not equal.
        return m_probableActivities != null ? m_probableActivities.equals(that.m_probableActivities) : that.m_probableActivities == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_probableActivities != null ? m_probableActivities.hashCode() : 0);
        return result;
    }
}
