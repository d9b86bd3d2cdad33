/*
 * Carries the parameters of an action-prediction request (user id, current location, current Mot,
 * a start/end time window and a time zone) and converts them to and from a string-keyed map.
 * objectToMap writes only the non-null object fields but always writes both times.
 * initObjectFromMap reads the same keys back and leaves a field untouched when its key is absent.
 * equals and hashCode both cover all six fields, so two requests built from the same map compare
 * equal.
 */
package com.intel.wearable.platform.timeiq.kleid;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that represents the request sent to KLEiD server action prediction
 */
public class KleidActionPredictionRequest implements IMappable {


  /**
   * Unique user identifier
   */
  String userId;
  /**
   * Current location of the user
   */
  TSOCoordinate currentLocation;
  /**
   * The current Mot value; Mot is an enum (valueOf and name() are used on it), stored by its
   * constant name and compared by identity in equals.
   */
  Mot currentMot;
  /**
   * The start date + time of the request period
   */
  long startTime;
  /**
   * The end date + time of the request period
   */
  long endTime;
  /**
   * The user current timezone
   */
  String timezone;

  public KleidActionPredictionRequest() {
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public TSOCoordinate getCurrentLocation() {
    return currentLocation;
  }

  public void setCurrentLocation(TSOCoordinate currentLocation) {
    this.currentLocation = currentLocation;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public Mot getCurrentMot() {
    return currentMot;
  }

  public void setCurrentMot(Mot currentMot) {
    this.currentMot = currentMot;
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof KleidActionPredictionRequest)) return false;

    final KleidActionPredictionRequest that = (KleidActionPredictionRequest) o;

    if (startTime != that.startTime) return false;
    if (endTime != that.endTime) return false;
    if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
    if (currentLocation != null ? !currentLocation.equals(that.currentLocation) : that.currentLocation != null) return false;
    // Identity comparison is enough here because each enum constant has a single instance; two
    // nulls also count as equal.
    if (currentMot != that.currentMot) return false;
    if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = userId != null ? userId.hashCode() : 0;
    result = 31 * result + (currentLocation != null ? currentLocation.hashCode() : 0);
    result = 31 * result + (currentMot != null ? currentMot.hashCode() : 0);
    // Folds the 64-bit time into 32 bits by XORing its high and low halves, the same mix
    // Long.hashCode uses.
    result = 31 * result + (int) (startTime ^ (startTime >>> 32));
    result = 31 * result + (int) (endTime ^ (endTime >>> 32));
    result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    userId = (String) map.get("userId");
    timezone = (String) map.get("timezone");
    // The location arrives as a nested map and is rebuilt into a new TSOCoordinate; with no such
    // key the existing currentLocation is kept.
    Map coord = (Map<String, Object>) map.get("currentLocation");

    if (coord != null) {
      currentLocation = new TSOCoordinate();
      currentLocation.initObjectFromMap(coord);
    }
    if (map.get("currentMot") != null) {
      // Mot.valueOf throws IllegalArgumentException when the stored name matches no constant, and
      // a non-string value throws ClassCastException.
      currentMot = Mot.valueOf((String) map.get("currentMot"));
    }
    // Read as Number rather than Long so any boxed numeric type is accepted; for example an
    // Integer 5 becomes 5L through longValue.
    final Number start = (Number) map.get("startTime");

    if (start != null) {
      startTime = start.longValue();
    }
    final Number end = (Number) map.get("endTime");

    if (end != null) {
      endTime = end.longValue();
    }
  }

  @Override
  public Map<String, Object> objectToMap() {

    final Map<String, Object> map = new HashMap<>();

    if (userId != null) {
      map.put("userId", userId);
    }
    if (timezone != null) {
      map.put("timezone", timezone);
    }
    if (currentLocation != null) {
      map.put("currentLocation", currentLocation.objectToMap());
    }
    // The times are primitives, so they are always written, as 0 if never set.
    map.put("startTime", startTime);
    map.put("endTime", endTime);
    if (currentMot != null) {
      // Written by constant name so that initObjectFromMap can restore it with Mot.valueOf.
      map.put("currentMot", currentMot.name());
    }
    return map;
  }

}
