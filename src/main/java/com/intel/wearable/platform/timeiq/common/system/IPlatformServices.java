/*
 * Declares platform services: a context object set through init, distance between coordinates,
 * line delimiter, time and date formatting, phone-number validation, a wearable-app check, and
 * storing and reading installed version numbers.
 */
package com.intel.wearable.platform.timeiq.common.system;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;

/**
 * @file     IPlatformServices.java
 * 
 *           ---------------------------
 * 
 * @brief    Platform services interface
 */

public interface IPlatformServices {
    public Object getContext();

    /**
     * Returns a boxed Double, so callers must allow for a null result.
     */
    public Double getDistanceInMeters(TSOCoordinate src, TSOCoordinate dst);

    public void init(final Object context);

    public String getLineDelimiter();

    public String formatTime(final long dateInMillis);

    public String formatDate(final long timeInMillis);

    boolean isValidPhoneNumber(String phoneNumber);

    boolean isAndroidWearInstalled();

    int getPreviousInstalledVersion();

    void setCurrentInstalledVersion(int currentInstalledVersion);
}
