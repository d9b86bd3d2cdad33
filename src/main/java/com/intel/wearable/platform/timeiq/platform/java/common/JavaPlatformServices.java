/*
 * Platform services for plain Java. There is no context object, and distance comes from the
 * haversine formula in TSOCoordinateUtils. Time and date text use the JVM's default locale and
 * style, and fixed answers cover phone validity, installed version and Android Wear detection.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;

import java.text.DateFormat;
import java.util.Date;

public class JavaPlatformServices implements IPlatformServices {

    @Override
    public void init(Object context) {

    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public Double getDistanceInMeters(TSOCoordinate location1, TSOCoordinate location2) {
        return TSOCoordinateUtils.getHaversineDistanceInMeters(location1, location2);
    }

    @Override
    public String formatTime(long timeMillis) {
        // Creates a new DateFormat on each call, so no formatter instance is shared between
        // threads; it uses the default time zone and style.
        return DateFormat.getTimeInstance().format(new Date(timeMillis));
    }

    @Override
    public String formatDate(long timeMillis) {
        return DateFormat.getDateInstance().format(new Date(timeMillis));
    }

    @Override
    public String getLineDelimiter() {
        return System.lineSeparator();
    }

    @Override
    public boolean isValidPhoneNumber(String phoneNumber) {
        return true;
    }

    @Override
    public int getPreviousInstalledVersion() {
        // -1 reports no earlier version; setCurrentInstalledVersion stores nothing, so this result
        // never changes.
        return -1;
    }

    @Override
    public void setCurrentInstalledVersion(int currentVersion){
    }

    @Override
    public boolean isAndroidWearInstalled(){
        return false;
    }

}
