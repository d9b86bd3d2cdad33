/*
 * Three constants, CAMPUS, BUILDING and ROOM, with ordinals in that order.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

public enum PlaceHierarchyType
{
    CAMPUS,
    BUILDING,
    ROOM
}
