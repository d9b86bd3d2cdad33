/*
 * Describes a time span, from start to end with a time zone, that one user spent at an aggregated
 * place, together with a separate center object, and converts itself to and from a plain map.
 * Entries sort by start alone through compareTo, while equals and hashCode cover every field. The
 * nested place and center are written as their own maps by objectToMap and read back by
 * initObjectFromMap using the same keys.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class AggregatedVipMongoEntry implements IMappable,Comparable<AggregatedVipMongoEntry> {
    private static final String START                   = "start";
    private static final String END                     = "end";
    private static final String TIMEZONE                = "timezone";
    private static final String USER_ID                 = "userId";
    private static final String AGGREGATED_PLACE        = "aggregatedPlace";
    private static final String GEO_JSON_CENTER         = "geoJsonCenter";


    private long start;
    private long end;
    private String timezone;
    private String userId;
    private AggregatedVipMongoPlaceEntry aggregatedPlace;
    private GeoJsonCenter geoJsonCenter;

    public AggregatedVipMongoEntry() {
    }

    /**
     * Wraps the given center and id in a new nested place entry. Like the other constructor, it
     * leaves geoJsonCenter null, so setGeoJsonCenter must be called before objectToMap.
     */
    public AggregatedVipMongoEntry(long start, long end, String timezone, String userId, TSOCoordinate  center, String aggregatedPlaceId) {
        this.start = start;
        this.end = end;
        this.timezone = timezone;
        this.userId = userId;
        this.aggregatedPlace = new AggregatedVipMongoPlaceEntry(center,aggregatedPlaceId);
    }

    public AggregatedVipMongoEntry(long start, long end, String timezone, String userId, AggregatedVipMongoPlaceEntry aggregatedPlace) {
        this.start = start;
        this.end = end;
        this.timezone = timezone;
        this.userId = userId;
        this.aggregatedPlace = aggregatedPlace;

    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AggregatedVipMongoPlaceEntry getAggregatedPlace() {
        return aggregatedPlace;
    }

    public void setAggregatedPlace(AggregatedVipMongoPlaceEntry aggregatedPlace) {
        this.aggregatedPlace = aggregatedPlace;
    }

    public GeoJsonCenter getGeoJsonCenter() {
        return geoJsonCenter;
    }

    public void setGeoJsonCenter(GeoJsonCenter geoJsonCenter) {
        this.geoJsonCenter = geoJsonCenter;
    }

    @Override
    public int compareTo(AggregatedVipMongoEntry o) {
       // Orders by start time only: for starts 1000 and 4000 the difference is -3000, signum gives
       // -1.0 and the cast gives -1. Two entries with the same start compare as 0 even when other
       // fields differ, so a sorted set or map using this order keeps only one of them.
       return (int)Math.signum(this.start - o.getStart());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AggregatedVipMongoEntry that = (AggregatedVipMongoEntry) o;

        if (start != that.start) return false;
        if (end != that.end) return false;
        if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (geoJsonCenter != null ? !geoJsonCenter.equals(that.geoJsonCenter) : that.geoJsonCenter != null)
            return false;
        return aggregatedPlace != null ? aggregatedPlace.equals(that.aggregatedPlace) : that.aggregatedPlace == null;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its high and low 32 bits, then mixes all six
        // fields that equals compares with the multiplier 31, with nulls counting as 0.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (aggregatedPlace != null ? aggregatedPlace.hashCode() : 0);
        result = 31 * result + (geoJsonCenter != null ? geoJsonCenter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AggregatedVipMongoEntry{" +
                "start=" + start +
                ", end=" + end +
                ", timezone='" + timezone + '\'' +
                ", userId='" + userId + '\'' +
                ", aggregatedPlace=" + aggregatedPlace +
                ", geoJsonCenter=" + geoJsonCenter +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // start and end are read through Number, so values stored as Integer, Long or Double all
        // load. A fractional value is truncated by longValue, and a missing key makes the call
        // throw NullPointerException.
        start = ((Number) map.get(START)).longValue();
        end = ((Number) map.get(END)).longValue();
        timezone = (String) map.get(TIMEZONE);
        userId = (String) map.get(USER_ID);

        aggregatedPlace = MapConversionUtils.getIMappable(map, AGGREGATED_PLACE,AggregatedVipMongoPlaceEntry.class);
        geoJsonCenter = MapConversionUtils.getIMappable(map, GEO_JSON_CENTER,GeoJsonCenter.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        map.put(START, start);
        map.put(END, end);
        map.put(TIMEZONE, timezone);
        map.put(USER_ID, userId);
        // Both nested objects must be non-null here because each is converted without a check;
        // start and end are boxed as Long.
        map.put(AGGREGATED_PLACE,aggregatedPlace.objectToMap());
        map.put(GEO_JSON_CENTER,geoJsonCenter.objectToMap());

        return map;
    }
}
