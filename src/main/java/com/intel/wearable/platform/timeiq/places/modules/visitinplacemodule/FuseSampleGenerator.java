/*
 * Blends two location samples linearly into one fused sample whose timestamp is receivedTs.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

public class FuseSampleGenerator {
    public static LocationBaseSensorData generateFuseSample(LocationBaseSensorData before, LocationBaseSensorData after,
                                                      long sampleTime, float interpolationWindowMs, long receivedTs) {
        ILocationData locationData = generateFuseSample(before.getLocationData(), after.getLocationData(), sampleTime, interpolationWindowMs, receivedTs);
        // Wraps the blended data, using receivedTs for both timestamps.
        return new FuseSensorData(receivedTs, locationData, receivedTs);
    }

    public static ILocationData generateFuseSample(ILocationData before, ILocationData after,
            long sampleTime, float interpolationWindowMs, long receivedTs){
        // The weight on after grows with sampleTime - receivedTs relative to the window. Example:
        // a 250 ms gap in a 1000 ms window gives alpha 0.25, so latitude is 0.75 * before + 0.25 *
        // after. alpha is not clamped, so gaps outside 0 to the window size extrapolate.
        float alpha = (sampleTime - receivedTs)/interpolationWindowMs;
        float beta = 1-alpha;
        double latitude = beta * before.getLatitude() + alpha * after.getLatitude();
        double longitude = beta * before.getLongitude() + alpha * after.getLongitude();
        float accuracy = beta * before.getAccuracy() + alpha * after.getAccuracy();
        float speed = beta * before.getSpeed() + alpha * after.getSpeed();
        return new LocationData(receivedTs, latitude, longitude, accuracy, speed);

    }
}
