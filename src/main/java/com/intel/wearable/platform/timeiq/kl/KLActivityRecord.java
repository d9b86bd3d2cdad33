/*
 * Persists an activity type code and an initial flag as a database object, adding both to the base
 * class's map form and restoring them from it.
 */
package com.intel.wearable.platform.timeiq.kl;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * Time-IQ Wrapper for Kleid Activity state
 */
public class KLActivityRecord extends ATSOBaseDBObject {

  private boolean isInitial;
  private int activityType;

  public KLActivityRecord() {

  }

  public KLActivityRecord(int activityType, boolean isInitial) {
    this.activityType = activityType;
    this.isInitial = isInitial;
  }

  public int getActivityType() {
    return activityType;
  }

  public boolean isInitial() {
    return isInitial;
  }


  @Override
  public Map<String, Object> objectToMap() {
    // Starts from the base class's map so the inherited fields travel with the two added keys;
    // these keys must match the ones read in initObjectFromMap.
    final Map<String, Object> map = super.objectToMap();
    map.put("activityType", activityType);
    map.put("isInitial", isInitial);
    return map;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    super.initObjectFromMap(map);
    // 4 is the "unknown" activity type
    activityType = MapConversionUtils.getInt(map, "activityType", 4);
    // A missing isInitial key reads back as false; base fields are restored first by the super
    // call above.
    isInitial = MapConversionUtils.getOrDefault(map, "isInitial", false);
  }

  @Override
  public String toString() {
    return "KLActivityRecord{" +
      "activityType=" + activityType +
      ", isInitial=" + isInitial +
      "} " + super.toString();
  }

}
