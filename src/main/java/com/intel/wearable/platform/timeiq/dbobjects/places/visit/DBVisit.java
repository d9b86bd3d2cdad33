/*
 * Holds one visit and converts it to and from a string-keyed map for storage. A visit has start,
 * end and last-sample times, a center coordinate and radius, the sumlat, sumlong and
 * fuseSamplesNum values, a fused location and an optional WiFi signature. initObjectFromMap and
 * objectToMap are the two halves of that round trip and must use the same key names. Numeric
 * fields are written as doubles and read back as long, int or double. Nested location, coordinate
 * and signature objects go through their own objectToMap and initObjectFromMap. equals and
 * hashCode cover the same visit fields, on top of the sync base class's own comparison and hash.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IWifiSignature;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBWifiSignature;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DBVisit extends ATSOSyncDbObject implements IVisitEntry {

    /**
     * -1 marks a time that is not set yet, and convertTimeStampToDateString prints "NA" for any
     * negative value. A time restored by initObjectFromMap becomes 0 instead when its key is
     * missing.
     */
    private long visitEnd = -1;
    private long visitStart = -1;
    private long lastSampleTime = -1;
    private TSOCoordinate center = null;
    private double radiusInMeters = 0;
    private float accuracy;
    private double sumlat;
    private double sumlong;
    private int fuseSamplesNum;
    /**
     * Serialized as a nested map under "fuseLocation" and left out of the map when null.
     */
    private DBLocationData fuseLocation;
    private DBWifiSignature signature;

    @SuppressWarnings("unused")
    public DBVisit() {
        super();
    }

    /**
     * Builds a stored visit from any IVisitEntry and keeps its object id, user id and modification
     * timestamp. The fused location is cast to DBLocationData, so an entry whose getFuseLocation
     * returns another ILocationData type throws ClassCastException.
     */
    public DBVisit(IVisitEntry visit) {
        super(visit.getObjectId(), visit.getUserId(), visit.getModificationTimeStamp());
        visitStart = visit.getStartTime();
        visitEnd = visit.getEndTime();
        accuracy = visit.getAccuracy();
        sumlat = visit.getSumlat();
        sumlong = visit.getSumlong();
        fuseSamplesNum = visit.getFuseSamplesNum();
        center = visit.getCenterCoordinate();
        radiusInMeters = visit.getRadius();
        lastSampleTime = visit.getLastSampleTime();
        fuseLocation = (DBLocationData) visit.getFuseLocation();
    }

    /**
     * Starts a visit at a fused location with only the start time set. End and last-sample times
     * stay -1, and the base object comes from its no-argument constructor.
     */
    public DBVisit(DBLocationData location, long start) {
        super();
        this.fuseLocation = location;
        this.visitStart = start;
    }

    /**
     * Copies field by field. fuseLocation and signature are shared references, not duplicates, so
     * a change made to either object through one visit is seen through the other.
     */
    public DBVisit(DBVisit copy) {
        super(copy);
        visitStart = copy.getStartTime();
        visitEnd = copy.getEndTime();
        accuracy = copy.getAccuracy();
        sumlat = copy.getSumlat();
        sumlong = copy.getSumlong();
        fuseSamplesNum = copy.getFuseSamplesNum();
        center = copy.getCenterCoordinate();
        radiusInMeters = copy.getRadius();
        lastSampleTime = copy.getLastSampleTime();
        fuseLocation = copy.fuseLocation;
        signature = copy.signature;
    }

    /**
     * These base-only constructors leave the visit fields at their defaults (-1 times, null
     * objects, zero sums) until they are set or filled by initObjectFromMap.
     */
    public DBVisit(String serverSideObjectId) {
        super(serverSideObjectId);
    }

    public DBVisit(String clientSideObjectId, String userId) {
        super(clientSideObjectId, userId);
    }

    public DBVisit(String clientSideObjectId, String userId, long timeStamp) {
        super(clientSideObjectId, userId, timeStamp);
    }

    @Override
    public IWifiSignature getSignature() {
        return signature;
    }

    @SuppressWarnings("unused")
    public void setSignature(DBWifiSignature signature) {
        this.signature = signature;
    }

    @Override
    public long getEndTime() {
        return visitEnd;
    }

    public void setVisitEnd(long visitEnd) {
        this.visitEnd = visitEnd;
    }

    @Override
    public long getStartTime() {
        return visitStart;
    }

    public void setVisitStart(long visitStart) {
        this.visitStart = visitStart;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    public void setFuseLocation(DBLocationData fuseLocation) {
        this.fuseLocation = fuseLocation;
    }

    @Override
    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public void setLastSampleTime(long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    @Override
    public double getSumlong() {
        return sumlong;
    }

    @SuppressWarnings("unused")
    public void setSumlong(double sumlong) {
        this.sumlong = sumlong;
    }

    @Override
    public double getSumlat() {
        return sumlat;
    }

    @SuppressWarnings("unused")
    public void setSumlat(double sumlat) {
        this.sumlat = sumlat;
    }

    @Override
    public int getFuseSamplesNum() {
        return fuseSamplesNum;
    }

    @SuppressWarnings("unused")
    public void setFuseSamplesNum(int fuseSamplesNum) {
        this.fuseSamplesNum = fuseSamplesNum;
    }

    @Override
    public TSOCoordinate getCenterCoordinate() {
        return center;
    }

    @SuppressWarnings("unused")
    public void setCenter(TSOCoordinate center) {
        this.center = center;
    }

    @Override
    public double getRadius() {
        return radiusInMeters;
    }

    @SuppressWarnings("unused")
    public void setRadiusInMeters(double radiusInMeters) {
        this.radiusInMeters = radiusInMeters;
    }

    @Override
    public ILocationData getFuseLocation() {
        return fuseLocation;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> jsonMap) {
        // A null map leaves the object unchanged. Otherwise the base fields are restored first and
        // then each visit field is read by key. A missing time becomes 0 rather than -1, and a
        // missing number becomes 0.
        if (jsonMap != null) {
            super.initObjectFromMap(jsonMap);
            signature = MapConversionUtils.getIMappable(jsonMap, "signature", DBWifiSignature.class);
            visitStart = MapConversionUtils.getLong(jsonMap, "visitStart", 0L);
            visitEnd = MapConversionUtils.getLong(jsonMap, "visitEnd", 0L);
            fuseLocation = MapConversionUtils.getIMappable(jsonMap, "fuseLocation", DBLocationData.class);
            lastSampleTime = MapConversionUtils.getLong(jsonMap, "lastSampleTime", 0L);
            sumlong = MapConversionUtils.getDouble(jsonMap, "sumlong", 0.0);
            sumlat = MapConversionUtils.getDouble(jsonMap, "sumlat", 0.0);
            fuseSamplesNum = MapConversionUtils.getInt(jsonMap, "fuseSamplesNum", 0);
            center = MapConversionUtils.getIMappable(jsonMap, "center", TSOCoordinate.class);
            radiusInMeters = MapConversionUtils.getDouble(jsonMap, "radiusInMeters", 0.0);
        }
    }

    /**
     * Starts from the base class map, so the sync fields and the visit fields end up in one output
     * map. Keys must match those read in initObjectFromMap.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> jsonDataObj = super.objectToMap();

        // Null nested objects are left out of the map rather than stored as null.
        if (signature != null) {
            jsonDataObj.put("signature", signature.objectToMap());
        }
        // Longs are stored as doubles. Any value whose magnitude is at most 2^53
        // (9007199254740992) converts exactly, which covers millisecond timestamps, and the -1
        // unset marker stays -1.
        jsonDataObj.put("visitStart", (double) visitStart);
        jsonDataObj.put("visitEnd", (double) visitEnd);
        if (fuseLocation != null) {
            jsonDataObj.put("fuseLocation", fuseLocation.objectToMap());
        }
        jsonDataObj.put("lastSampleTime", (double) lastSampleTime);
        jsonDataObj.put("sumlong", sumlong);
        jsonDataObj.put("sumlat", sumlat);
        jsonDataObj.put("fuseSamplesNum", (double) fuseSamplesNum);
        if (center != null) {
            jsonDataObj.put("center", center.objectToMap());
        }
        jsonDataObj.put("radiusInMeters", radiusInMeters);

        return jsonDataObj;
    }

    /**
     * Mixes the base hash with every field that equals compares, using the multiply-by-31 pattern.
     * Long and double fields fold their high 32 bits into their low ones: for example, visitStart
     * 0x100000001 gives 0x100000001 ^ 0x1 = 0x100000000, which casts to 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Float.floatToIntBits(accuracy);
        result = prime * result + (center == null ? 0 : center.hashCode());
        result = prime * result + (fuseLocation == null ? 0 : fuseLocation.hashCode());
        result = prime * result + fuseSamplesNum;
        result = prime * result + (int) (lastSampleTime ^ (lastSampleTime >>> 32));
        long temp;
        temp = Double.doubleToLongBits(radiusInMeters);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (signature != null ? signature.hashCode() : 0);
        temp = Double.doubleToLongBits(sumlat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sumlong);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (int) (visitEnd ^ (visitEnd >>> 32));
        result = prime * result + (int) (visitStart ^ (visitStart >>> 32));
        return result;
    }

    /**
     * Leaves the null check and the base-field checks to the base class, then requires an exact
     * class match before comparing every visit field. Floats and doubles are compared by bit
     * pattern, so NaN equals NaN and 0.0 differs from -0.0, consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // DBVisit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBVisit other = (DBVisit) obj;
        if (Float.floatToIntBits(accuracy) != Float.floatToIntBits(other.accuracy)) {
            return false;
        }
        if (center == null) {
            if (other.center != null) {
                return false;
            }
        } else if (!center.equals(other.center)) {
            return false;
        }
        if (fuseLocation == null) {
            if (other.fuseLocation != null) {
                return false;
            }
        } else if (!fuseLocation.equals(other.fuseLocation)) {
            return false;
        }
        if (fuseSamplesNum != other.fuseSamplesNum) {
            return false;
        }
        if (lastSampleTime != other.lastSampleTime) {
            return false;
        }
        if (Double.doubleToLongBits(radiusInMeters) != Double.doubleToLongBits(other.radiusInMeters)) {
            return false;
        }
        if (signature == null) {
            if (other.signature != null) {
                return false;
            }
        } else if (!signature.equals(other.signature)) {
            return false;
        }
        if (Double.doubleToLongBits(sumlat) != Double.doubleToLongBits(other.sumlat)) {
            return false;
        }
        if (Double.doubleToLongBits(sumlong) != Double.doubleToLongBits(other.sumlong)) {
            return false;
        }
        if (visitEnd != other.visitEnd) {
            return false;
        }
        if (visitStart != other.visitStart) {
            return false;
        }
        return true;
    }

    /**
     * Shows only the object id and the formatted start and end times, not the location or
     * signature data.
     */
    @Override
    public String toString() {
        return "objectId=" + objectId +
                ", visitStart=" + convertTimeStampToDateString(visitStart) +
                ", visitEnd=" + convertTimeStampToDateString(visitEnd);
    }

    /**
     * Formats a millisecond timestamp as day/month/two-digit year with 24-hour time, in the
     * default time zone. A new SimpleDateFormat is built on each call, so concurrent callers never
     * share one; that class is not thread-safe.
     */
    public static String convertTimeStampToDateString(long timeStamp) {
        String date = "NA";
        // Negative values, such as the -1 unset marker, keep "NA". Zero passes this check and
        // formats as the epoch instant.
        if (timeStamp >= 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeStamp);
            Date d2 = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
            date = sdf.format(d2);
        }

        return date;
    }

}
