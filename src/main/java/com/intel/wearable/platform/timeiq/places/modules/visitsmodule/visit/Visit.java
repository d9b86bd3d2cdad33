/*
 * Records one stay at a place: start and end times, the most recent location sample, running sums
 * of sample latitude and longitude with a sample count, a center with a radius, and two Wi-Fi
 * signatures. Samples enter through the first-location constructor or setLocation, and both go
 * through updateFuse. The center and radius change only through updateCenterAndRadius or
 * setCenter. Instances can be rebuilt from a DBVisit, copied from another Visit, or round-tripped
 * through objectToMap and initObjectFromMap. In that map form, every whole number is stored as a
 * double.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;

import java.util.Map;

public class Visit extends ATSOSyncDbObject implements IMappable, IVisitEntry {
    private static final String TAG = Visit.class.getSimpleName();

    /**
     * The three times stay at -1 until a value is set, so a visit built with the no-argument or
     * bssid constructor reports -1 for start, end and last sample.
     */
    private long visitStart = -1;
    private long visitEnd = -1;
    private long lastSampleTime = -1;

    /**
     * The latest sample passed to updateFuse; it supplies getAccuracy, and it is null until the
     * first non-null sample.
     */
    private ILocationData fuseLocation;
    /**
     * Running sums over all samples, so sumlat / fuseSamplesNum is the mean latitude; samples at
     * 32.0 and 32.2 give sumlat 64.2, count 2 and mean 32.1.
     */
    private double sumlong;
    private double sumlat;
    private int fuseSamplesNum;

    private TSOCoordinate center = null;
    private double radiusInMeters = 0.0;

    /**
     * Both signatures start empty, but initObjectFromMap sets either one to null when its key is
     * absent from the map.
     */
    WifiSignature signature = new WifiSignature();
    WifiSignature ssidSignature = new WifiSignature();
    private boolean ended;

    public Visit() {
    }

    /**
     * The first location counts as one sample, and the center starts on it with radius 0. A null
     * firstLocation leaves the visit without a sample and without a center.
     */
    public Visit(ILocationData firstLocation, long visitStart, String id) {
        super(id);

        this.visitStart = visitStart;
        updateFuse(firstLocation);
        if (firstLocation != null) {
            updateCenterAndRadius(new TSOCoordinate(firstLocation.getLatitude(), firstLocation.getLongitude()), 0);
        }
    }

    /**
     * Restores the persisted times, fuse data, center, radius and ids; the signatures are not read
     * from dbVisit and stay empty.
     */
    public Visit(DBVisit dbVisit) {
        this.visitStart = dbVisit.getStartTime();
        this.visitEnd = dbVisit.getEndTime();
        fuseLocation = dbVisit.getFuseLocation();
        sumlong = dbVisit.getSumlong();
        sumlat = dbVisit.getSumlat();
        fuseSamplesNum = dbVisit.getFuseSamplesNum();
        center = dbVisit.getCenterCoordinate();
        radiusInMeters = dbVisit.getRadius();
        lastSampleTime = dbVisit.getLastSampleTime();
        objectId = dbVisit.getObjectId();
        userId = dbVisit.getUserId();
        this.modificationTimeInMillis = dbVisit.getModificationTimeStamp();
    }

    /**
     * Takes over the same fuseLocation and center objects as the source. Its signature and SSID
     * signature start as new empty ones.
     */
    public Visit(Visit visit) {
        this.visitStart = visit.visitStart;
        this.visitEnd = visit.visitEnd;
        fuseLocation = visit.fuseLocation;
        sumlong = visit.sumlong;
        sumlat = visit.sumlat;
        fuseSamplesNum = visit.fuseSamplesNum;
        center = visit.center;
        radiusInMeters = visit.radiusInMeters;
        lastSampleTime = visit.lastSampleTime;
        objectId = visit.getObjectId();
        userId = visit.getUserId();
        this.modificationTimeInMillis = visit.getModificationTimeStamp();
    }

    /**
     * Only the id is set; the times stay -1, there are no samples and the center is null.
     */
    public Visit(String bssid) {
        super(bssid);
    }

    /**
     * A null sample is ignored. Otherwise the sample replaces fuseLocation, its time becomes
     * lastSampleTime, and it is added to the sums and the count.
     */
    private void updateFuse(ILocationData firstLocation) {
        if (firstLocation != null) {
            fuseLocation = firstLocation;
            this.lastSampleTime = firstLocation.getTime();

            sumlat += firstLocation.getLatitude();
            sumlong += firstLocation.getLongitude();
            fuseSamplesNum++;
        }
    }

    /**
     * Stores a new coordinate built from the given one, so later changes to the caller's object do
     * not move the center. A null coordinate leaves both the center and the radius unchanged.
     */
    public void updateCenterAndRadius(TSOCoordinate coordinate, double radiusInMeters) {
        if (coordinate != null) {
            center = new TSOCoordinate(coordinate.getLatitude(), coordinate.getLongitude());
            this.radiusInMeters = radiusInMeters;
        }
    }

    @Override
    public TSOCoordinate getCenterCoordinate() {
        return center;
    }

    @Override
    public float getAccuracy() {
        // Falls back to 1500 when no sample has been recorded yet; otherwise it uses the accuracy
        // of the latest sample.
        return (fuseLocation == null) ? 1500.0F : fuseLocation.getAccuracy();
    }

    @Override
    public long getStartTime() {
        return visitStart;
    }

    @Override
    public long getEndTime() {
        return visitEnd;
    }

    @Override
    public long getLastSampleTime() {
        return lastSampleTime;
    }

    @Override
    public WifiSignature getSignature() {
        return signature;
    }

    public void setSignature(WifiSignature signature) {
        this.signature = signature;
    }

    public WifiSignature getSSIDSignature() {
        return ssidSignature;
    }

    public void setSSIDSignature(WifiSignature ssidSignature) {
        this.ssidSignature = ssidSignature;
    }

    /**
     * Once the end is at or after the start, isEnded returns true.
     */
    public void setEndVisit(long visitEnd) {
        this.visitEnd = visitEnd;
    }

    /**
     * Adds a sample to the running sums without moving the center or changing the radius.
     */
    public void setLocation(ILocationData iLocationData) {
        updateFuse(iLocationData);
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public long getModificationTimeStamp() {
        return 0;
    }

    @Override
    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public double getRadius() {
        return this.radiusInMeters;
    }

    @Override
    public ILocationData getFuseLocation() {
        return fuseLocation;
    }

    @Override
    public double getSumlong() {
        return sumlong;
    }

    @Override
    public double getSumlat() {
        return sumlat;
    }

    @Override
    public int getFuseSamplesNum() {
        return fuseSamplesNum;
    }

    @Override
    public String toString() {
        return "objectId=" + objectId + ", visitStart=" + PlacesTimeFormatUtil.convertTimeStampToDateString(visitStart, DateFormatType.TRIMMED) +
                ", visitEnd=" + PlacesTimeFormatUtil.convertTimeStampToDateString(visitEnd, DateFormatType.TRIMMED);
    }

    /**
     * Compares all fields except the SSID signature and logs the differences found.
     */
    @Override
    public boolean equals(Object o) {
        // A mismatch does not return at once: every differing field is appended to str, so a
        // single debug log line lists all differences. lastSampleTime and the ids are not compared
        // either.
        boolean ret = true;
        boolean isDiff = false;
        StringBuilder str = new StringBuilder("Visit diffs: ");
        if (o instanceof Visit) {
            Visit visit = (Visit) o;
            if (fuseSamplesNum != visit.fuseSamplesNum) {
                ret = false;
                isDiff=true;
                str.append("fuseSamplesNum: " + this.fuseSamplesNum + " vs. " + visit.fuseSamplesNum + ",");
            }
            if (sumlat != visit.sumlat) {
                ret = false;
                isDiff=true;
                str.append("sumlat: " + this.sumlat + " vs. " + visit.sumlat + ",");
            }
            if (sumlong != visit.sumlong) {
                ret = false;
                isDiff=true;
                str.append("sumlon: " + this.sumlong + " vs. " + visit.sumlong + ",");
            }
            if (visitStart != visit.visitStart) {
                ret = false;
                isDiff=true;
                str.append("visit start " + this.visitStart + " vs. " + visit.getStartTime()+ ",");
            }
            if (visitEnd != visit.visitEnd) {
                ret = false;
                isDiff=true;
                str.append("visit end: " + this.visitEnd + " vs. " + visit.getEndTime()+ ",");
            }
            // The center, fuse location and signature checks treat two nulls as equal, and a null
            // on only one side as a difference.
            if (center == null ? visit.center != null : !center.equals(visit.center)) {
                ret = false;
                isDiff=true;
                str.append("center: " + this.center + " vs. " + visit.center+ ",");
            }
            if (radiusInMeters != visit.radiusInMeters) {
                ret = false;
                isDiff=true;
                str.append("radiusInMeters: " + this.radiusInMeters + " vs. " + visit.radiusInMeters+ ",");
            }
            if (fuseLocation == null ? visit.fuseLocation != null : !fuseLocation.equals(visit.fuseLocation)) {
                ret = false;
                isDiff=true;
                str.append("fuseLocations: " + this.fuseLocation + " vs. " + visit.fuseLocation + ",");
            }
            if (signature == null ? visit.signature != null : !signature.equals(visit.signature)) {
                ret = false;
                isDiff=true;
                str.append("signature: " + this.signature + " vs. " + visit.signature + ",");
            }
            if (isDiff) {
                TSOLogger.get().d(TAG, str.toString());
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, with multiplier 31. Each long and double is
        // folded to an int by XOR-ing its high and low 32 bits, which keeps equal visits hashing
        // alike.
        int result = signature != null ? signature.hashCode() : 0;
        result = 31 * result + (int) (visitEnd ^ (visitEnd >>> 32));
        result = 31 * result + (int) (visitStart ^ (visitStart >>> 32));
        result = 31 * result + (fuseLocation != null ? fuseLocation.hashCode() : 0);
        long temp = Double.doubleToLongBits(sumlong);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sumlat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fuseSamplesNum;
        result = 31 * result + (center != null ? center.hashCode() : 0);
        temp = Double.doubleToLongBits(radiusInMeters);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        super.initObjectFromMap(mapObj);

        // The signatures are nulled first, so a key missing from the map leaves that signature
        // null instead of keeping its previous content.
        signature = null;
        ssidSignature = null;
        if (mapObj.containsKey("signature")) {
            signature = new WifiSignature();
            signature.initObjectFromMap((Map<String, Object>) mapObj.get("signature"));
        }
        if (mapObj.containsKey("ssidSignature")) {
            ssidSignature = new WifiSignature();
            ssidSignature.initObjectFromMap((Map<String, Object>) mapObj.get("ssidSignature"));
        }
        // visitStart, visitEnd, lastSampleTime, sumlong, sumlat, fuseSamplesNum and radiusInMeters
        // must be present as Double values. A missing key makes the cast yield null, and unboxing
        // it throws NullPointerException.
        this.visitStart = ((Double) mapObj.get("visitStart")).longValue();
        this.visitEnd = ((Double) mapObj.get("visitEnd")).longValue();
        this.fuseLocation = null;
        // objectToMap writes the string "null" when there is no fuse location
        if (mapObj.get("fuseLocation") instanceof Map) {
            this.fuseLocation = new LocationData();
            this.fuseLocation.initObjectFromMap((Map<String, Object>) mapObj.get("fuseLocation"));
        }
        this.lastSampleTime = ((Double) mapObj.get("lastSampleTime")).longValue();
        this.sumlong = ((Double) mapObj.get("sumlong"));
        this.sumlat = ((Double) mapObj.get("sumlat"));
        this.fuseSamplesNum = ((Double) mapObj.get("fuseSamplesNum")).intValue();
        this.center = null;
        if (mapObj.containsKey("center")) {
            // The center is rebuilt from the nested map only when the key exists; otherwise it
            // stays null, which is how objectToMap represents a missing center.
            this.center = new TSOCoordinate(-1, -1);
            this.center.initObjectFromMap((Map<String, Object>) mapObj.get("center"));
        }
        this.radiusInMeters = (Double) mapObj.get("radiusInMeters");
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the base class map, then adds this visit's fields under the same keys that
        // initObjectFromMap reads.
        Map<String, Object> ret = super.objectToMap();

        if (this.signature != null) {
            ret.put("signature", this.signature.objectToMap());
        }
        if (this.ssidSignature != null) {
            ret.put("ssidSignature", this.ssidSignature.objectToMap());
        }
        // Longs and the int count are widened to double, which is exact up to magnitude 2^53.
        // initObjectFromMap narrows them back with longValue and intValue.
        ret.put("visitStart", (double) this.visitStart);
        ret.put("visitEnd", (double) this.visitEnd);
        // initObjectFromMap accepts only a Map under this key, so the string written here reads
        // back as a null fuse location.
        ret.put("fuseLocation", this.fuseLocation != null ? this.fuseLocation.objectToMap() : "null");
        ret.put("lastSampleTime", (double) this.lastSampleTime);
        ret.put("sumlong", this.sumlong);
        ret.put("sumlat", this.sumlat);
        ret.put("fuseSamplesNum", (double) this.fuseSamplesNum);
        // A null center is left out of the map, and on reading the missing key restores it as
        // null.
        if (center != null) {
            ret.put("center", center.objectToMap());
        }
        ret.put("radiusInMeters", this.radiusInMeters);

        return ret;
    }

    public void setLastSampleTime(long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    public boolean isEnded()
    {
        // Compares end with start, so a visit started at 1000 with end still -1 is not ended. The
        // no-argument constructor leaves both at -1, and -1 >= -1 counts as ended.
        return (visitEnd >= visitStart);
    }

    public void setCenter(TSOCoordinate center) {
        // Unlike updateCenterAndRadius, this stores the given reference itself, accepts null and
        // leaves the radius as it is.
        this.center = center;
    }
}
