/*
 * Represents a GPS location reading that adds no fields of its own, so its map conversion is the
 * base class conversion unchanged.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.position;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;

import java.io.Serializable;
import java.util.Map;

public class GPSSensorData extends LocationBaseSensorData implements IMappable, Serializable {

    /**
     * Used for map-based creation before initObjectFromMap.
     */
    public GPSSensorData() {
        super();
    }

    public GPSSensorData( long timestamp, LocationData locationData )
    {
        // The sensor type is fixed to GPS, and unlike FuseSensorData no separate sensor timestamp
        // is passed.
        super( SensorType.GPS, timestamp, locationData);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectParams) {
        super.initObjectFromMap(objectParams);
    }

    @Override
    public Map<String, Object> objectToMap() {
        return super.objectToMap();
    }
}
