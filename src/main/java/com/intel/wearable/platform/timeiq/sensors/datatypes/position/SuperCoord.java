/*
 * Builds a weighted location point from a FusePoint or a FuseSensorData, carrying a weight,
 * accumulated time, accuracy, speed and time zone. Most constructors take the weight from age: it
 * drops to 97% for each whole day between the point's time and a reference time. For example, a
 * point 10 days older than the reference gets 0.97^10 ≈ 0.737. The constructor taking accumulated
 * time also scales by minutes, and toLocationData turns the point back into plain location data.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.position;

import com.intel.wearable.platform.timeiq.common.utils.time.TimeConversionUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster.FusePoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;

public class SuperCoord extends FusePoint {

    private double weight;
    private double accumulatedTimeInMillis;
    private float accuracy;
    private float speed;
    private String timeZone;

    public SuperCoord(FusePoint central, long weight_ref_time) {
        super(central.getLatitude(), central.getLongitude(), central.getTime());
        // Integer division drops partial days, so 36 hours counts as 1 day. A point later than the
        // reference gives a negative count, and the weight rises above 1 (−2 days gives about
        // 1.063).
        int days_passed = (int)((weight_ref_time - getTime()) / TimeConversionUtil.MILLISECONDS_IN_DAY);
        this.weight = Math.pow(0.97, days_passed); //reduce the weight to 97% each day
        // Each point counts as one minute of accumulated time unless a constructor says otherwise.
        this.accumulatedTimeInMillis = 60*1000;
        this.accuracy = 0;
        this.speed = 0;
        this.timeZone = null;
    }

    /**
     * Uses the current time as the reference, so the weight depends on when the object is built.
     */
    public SuperCoord(FusePoint central) {
        this(central, System.currentTimeMillis());
    }

    /**
     * The weight is taken as given with no decay, and because the parameter is a long it cannot
     * carry a fraction.
     */
    public SuperCoord(long weight, FusePoint central) {
        super(central.getLatitude(), central.getLongitude(), central.getTime());
        this.weight = weight;
        this.accumulatedTimeInMillis = 60*1000;
        this.accuracy = 0;
        this.speed = 0;
        this.timeZone = null;
    }

    public SuperCoord(FuseSensorData central)
    {
        // Uses the location data's time, while the constructor below uses the sensor data's
        // timestamp.
        this(new FusePoint(central.getLocationData().getLatitude(), central.getLocationData().getLongitude(),central.getLocationData().getTime()));
        // Runs after the delegated constructor, replacing its zero and null defaults with the
        // reading's values.
        this.accuracy = central.getLocationData().getAccuracy();
        this.speed = central.getLocationData().getSpeed();
        this.timeZone = central.getLocationData().getTimezone();
    }

    public SuperCoord(FuseSensorData central, long weight_ref_time)
    {
        this(new FusePoint(central.getLocationData().getLatitude(), central.getLocationData().getLongitude(),central.getTimestamp()), weight_ref_time);
        this.accuracy = central.getLocationData().getAccuracy();
        this.speed = central.getLocationData().getSpeed();
        this.timeZone = central.getLocationData().getTimezone();
    }

    public SuperCoord(
            long time,
            double latitude,
            double longitude,
            double weight,
            double accumulatedTimeInMillis,
            float accuracy,
            float speed,
            String timeZone) {

        super(latitude, longitude, time);
        this.weight = weight;
        this.accumulatedTimeInMillis = accumulatedTimeInMillis;
        this.accuracy = accuracy;
        this.speed = speed;
        this.timeZone = timeZone;
    }

    public SuperCoord(FusePoint central, double accumulatedTimeInMillis, long weight_ref_time)
    {
        super(central.getLatitude(), central.getLongitude(), central.getTime());
        int days_passed = (int) ((weight_ref_time - getTime()) / TimeConversionUtil.MILLISECONDS_IN_DAY);
        double groupWeight = Math.pow(0.97, days_passed); //reduce the weight to 97% each day
        // Weight is minutes times decay: 300000 ms two days old gives 5 × 0.9409 ≈ 4.70.
        this.weight = (accumulatedTimeInMillis/60000.0)*groupWeight;
        this.accuracy = 0;
        this.speed = 0;
        this.timeZone = null;
        this.accumulatedTimeInMillis = accumulatedTimeInMillis;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    /**
     * Changing the weight does not change the accumulated time, and the reverse holds for
     * setAccumulatedTime.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight()
    {
        return this.weight;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public float getSpeed()
    {
        return speed;
    }

    public String getTimezone()
    {
        return timeZone;
    }
    public double getAccumulatedTimeInMillis() {
        return this.accumulatedTimeInMillis;
    }

    /**
     * Weight, accumulated time and time zone are not carried over into the returned location data.
     */
    public ILocationData toLocationData()
    {
        return new LocationData(getTime(),
                                getLatitude( ),
                                getLongitude( ),
                                getAccuracy( ),
                                getSpeed());
    }

    public void setAccumulatedTime(double accumulatedTimeInMillis) {
        this.accumulatedTimeInMillis = accumulatedTimeInMillis;
    }

    @Override
    public String toString() {
        return "SuperCoord{" +
                "weight=" + weight +
                ", accumulatedTimeInMillis=" + accumulatedTimeInMillis +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", timeZone='" + timeZone + '\'' +
                '}' + super.toString();
    }
}
