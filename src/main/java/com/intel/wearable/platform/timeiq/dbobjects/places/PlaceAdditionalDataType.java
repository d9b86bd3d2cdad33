/*
 * Names kinds of additional place data; the single constant is INDOOR_ROOM.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

public enum PlaceAdditionalDataType
{
    INDOOR_ROOM
}
