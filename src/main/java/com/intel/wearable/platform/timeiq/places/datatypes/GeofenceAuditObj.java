/*
 * Records one geofence event (when it happened, the fence center and radius, and whether it was an
 * entry) and converts it to and from a string-keyed map. Fields are boxed so an unset value stays
 * null. The getters turn null into 0 or false, objectToMap leaves null fields out, and compareTo
 * orders records by timestamp.
 */
package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.HashMap;
import java.util.Map;

public class GeofenceAuditObj implements IMappable, ITimedObject {

  private final static String TIMESTAMP = "timestamp";
  private final static String CENTER = "center";
  private final static String RADIUS = "radiusInMeters";
  private final static String ON_ENTRY = "onEntry";

  /**
   * Null means the value was never set or was read as null from the map.
   */
  private Long timestamp;
  private Coord center;
  private Double radiusInMeters;
  private Boolean onEntry;

  public GeofenceAuditObj(){

  }

  public GeofenceAuditObj(Long timestamp, Coord center, Double radiusInMeters,
      Boolean onEntry) {
    this.timestamp = timestamp;
    this.center = center;
    this.radiusInMeters = radiusInMeters;
    this.onEntry = onEntry;
  }

  @Override
  public long getTimestamp(){
    return (this.timestamp == null)?0:this.timestamp;
  }

  public void setTimestamp(long timestamp){
    this.timestamp = timestamp;
  }

  public Coord getCenter() {
    return center;
  }

  public void setCenter(Coord center) {
    this.center = center;
  }

  public double getRadiusInMeters() {
    return (radiusInMeters == null)?0:radiusInMeters;
  }

  public void setRadiusInMeters(double radiusInMeters) {
    this.radiusInMeters = radiusInMeters;
  }

  public boolean isOnEntry() {
    return (onEntry != null)?onEntry:false;
  }

  /**
   * With onEntry null, both isOnEntry and isExit return false, so a record can be neither an entry
   * nor an exit.
   */
  public boolean isExit() {
    return (null != onEntry && !onEntry);
  }

  public void setOnEntry(boolean onEntry) {
    this.onEntry = onEntry;
  }

  @Override public void initObjectFromMap(Map<String, Object> map) {
    timestamp = MapConversionUtils.getLong(map, TIMESTAMP);
    center = MapConversionUtils.getIMappable(map, CENTER, Coord.class);
    radiusInMeters = MapConversionUtils.getDouble(map, RADIUS);
    onEntry = MapConversionUtils.getBoolean(map, ON_ENTRY);
  }

  @Override
  public Map<String, Object> objectToMap() {
    Map<String, Object> map = new HashMap<>();
    // Only set fields are written, and the center is stored as the Coord object itself rather than
    // as a nested map.
    if (null != timestamp)
      map.put(TIMESTAMP, timestamp);
    if (null != center)
      map.put(CENTER, center);
    if (null != radiusInMeters)
      map.put(RADIUS, radiusInMeters);
    if (null != onEntry)
      map.put(ON_ENTRY, onEntry);
    return map;
  }

  /**
   * An unset timestamp counts as 0, so such records sort before any record with a positive
   * timestamp.
   */
  @Override public int compareTo(ITimedObject timedObject) {
    return Long.compare(getTimestamp(), timedObject.getTimestamp());
  }
}
