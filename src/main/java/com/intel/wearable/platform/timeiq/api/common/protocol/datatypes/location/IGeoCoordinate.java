package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location;

/**
 * \brief
 * Scheme for accessing GPS Coordinate object fields
 *
 */
public interface IGeoCoordinate
{

    /**
     * \brief
     * Returns latitude position of location coordinates
     * \return
     * double – Latitude value
     */
    double getLatitude();

    /**
     * \brief
     * Returns longitude position of location coordinates
     * \return
     * double – Longitude value
     */
    double getLongitude();
}
