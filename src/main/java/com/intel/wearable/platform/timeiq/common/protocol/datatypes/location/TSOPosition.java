/*
 * Value holder for one location fix: a coordinate, its accuracy and a timestamp, all set once in
 * the constructor and afterwards only read through getters. No field is checked, so a null
 * coordinate is kept as given.
 */
package com.intel.wearable.platform.timeiq.common.protocol.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

public class TSOPosition
{
    private TSOCoordinate   coord;
    private float           accuracy;
    private long            timeStamp;

    public TSOPosition(TSOCoordinate coord, float accuracy, long timeStamp)
    {
        this.coord = coord;
        this.accuracy = accuracy;
        this.timeStamp = timeStamp;
    }

    public TSOCoordinate getCoordinate()
    {
        return this.coord;
    }

    public float getAccuracy()
    {
        return this.accuracy;
    }

    public long getTimeStamp()
    {
        return this.timeStamp;
    }
}
