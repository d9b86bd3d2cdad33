/*
 * Holds one visit for auditing (start and end times, center, accuracy radius, operating system
 * type and a time zone string) and converts it to and from a string-keyed map. The map form holds
 * every field except tz. The center is stored as a nested map and the OS type as its enum name,
 * which is the form initObjectFromMap reads back.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.eOSType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOVisitAuditObj implements IMappable {

    /**
     * Both times start at -1 until a constructor, setter or initObjectFromMap assigns them.
     */
    private long visitEnd = -1L;
    private long visitStart = -1L;
    private TSOCoordinate center = null;
    private double accuracyRadiusInMeters = 0.0;
    private eOSType osType = null;
    private String tz = null;

    public TSOVisitAuditObj() {
    }

    public TSOVisitAuditObj(long visitEnd, long visitStart, TSOCoordinate center, double accuracyRadiusInMeters, eOSType osType) {
        this.visitEnd = visitEnd;
        this.visitStart = visitStart;
        this.center = center;
        this.accuracyRadiusInMeters = accuracyRadiusInMeters;
        this.osType = osType;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public long getVisitEnd() {
        return visitEnd;
    }

    public void setVisitEnd(long visitEnd) {
        this.visitEnd = visitEnd;
    }

    public long getVisitStart() {
        return visitStart;
    }

    public void setVisitStart(long visitStart) {
        this.visitStart = visitStart;
    }

    public TSOCoordinate getCenter() {
        return center;
    }

    public void setCenter(TSOCoordinate center) {
        this.center = center;
    }

    public double getAccuracyRadiusInMeters() {
        return accuracyRadiusInMeters;
    }

    public void setAccuracyRadiusInMeters(double accuracyRadiusInMeters) {
        this.accuracyRadiusInMeters = accuracyRadiusInMeters;
    }

    public eOSType getOsType() {
        return osType;
    }

    public void setOsType(eOSType osType) {
        this.osType = osType;
    }

    @SuppressWarnings("unchecked") @Override public void initObjectFromMap(Map<String, Object> map) {
        // Parsing the text as a double and then truncating accepts numbers stored as either Long
        // or Double, so 1500.0 becomes 1500. The key must be present, because a missing one makes
        // toString throw NullPointerException.
        this.visitEnd = (long) Double.parseDouble(map.get("visitEnd").toString());
        this.visitStart = (long) Double.parseDouble(map.get("visitStart").toString());
        // Reset first so that a center from an earlier state does not survive when the map has no
        // center key.
        this.center = null;
        if (map.containsKey("center")) {
            this.center = new TSOCoordinate(-1.0, -1.0);
            this.center.initObjectFromMap((Map<String, Object>) map.get("center"));
        }

        // The value must be a Double; an absent key unboxes null and throws NullPointerException.
        this.accuracyRadiusInMeters = (Double) map.get("accuracyRadiusInMeters");

        String osTypeName = (String) map.get("osType");
        // An absent osType keeps the current value, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        if (osTypeName != null)
            this.osType = eOSType.valueOf(osTypeName);
    }

    @Override public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("visitEnd", this.visitEnd);
        result.put("visitStart", this.visitStart);
        if (center != null)
            result.put("center", this.center.objectToMap());
        result.put("accuracyRadiusInMeters", this.accuracyRadiusInMeters);
        if (this.osType != null)
            result.put("osType", this.osType.name());
        return result;
    }
}
