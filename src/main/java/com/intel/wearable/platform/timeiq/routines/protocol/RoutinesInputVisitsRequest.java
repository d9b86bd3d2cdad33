/*
 * A cloud request for routine input visits of one user, narrowed by an epoch range, a place id and
 * a day, and converted to and from a string-keyed map. The HTTP headers from ICloudRequest are
 * transient and never written to the map, yet equals and hashCode include them. Two requests with
 * the same mapped content but different headers are therefore unequal. The range, place and day
 * can only be set through the constructor or initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoutinesInputVisitsRequest implements IMappable, ICloudRequest
{
  private static final String USER_ID    = "userId";
  private static final String FROM_EPOCH = "fromEpoch";
  private static final String TO_EPOCH   = "toEpoch";
  private static final String PLACE_ID    = "pid";
  private static final String DAY    = "day";

  /**
   * Kept only in memory: objectToMap and initObjectFromMap never touch it, but equals and hashCode
   * do.
   */
  private transient Map<String, String> httpHeaders;
  private String userId;
  private Long   fromEpoch;
  private Long toEpoch;
  private PlaceID pid;
  private Integer day;

  public RoutinesInputVisitsRequest(){}

  /**
   * All values are stored as given. Nothing checks that fromEpoch precedes toEpoch, and nothing
   * rejects nulls.
   */
  public RoutinesInputVisitsRequest(String userId, Long fromEpoch, Long toEpoch, PlaceID pid, Integer day)
  {
    this.userId = userId;
    this.fromEpoch = fromEpoch;
    this.toEpoch = toEpoch;
    this.pid = pid;
    this.day = day;
  }

  public Integer getDay()
  {
    return day;
  }

  public PlaceID getPid()
  {
    return pid;
  }

  public Long getFromEpoch()
  {
    return fromEpoch;
  }

  public Long getToEpoch()
  {
    return toEpoch;
  }

  @Override
  public Map<String, String> getHttpHeader()
  {
    return this.httpHeaders;
  }

  @Override
  public void setHttpHeader(Map<String, String> headers)
  {
    this.httpHeaders = headers;
  }

  @Override
  public String getUserId()
  {
    return userId;
  }

  @Override
  public void setUserId(String val)
  {
    this.userId = val;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    RoutinesInputVisitsRequest that = (RoutinesInputVisitsRequest) o;

    // Headers are compared first, as a pair with userId; a mismatch in either makes the requests
    // unequal.
    if ((httpHeaders != null ? !httpHeaders.equals(that.httpHeaders) : that.httpHeaders != null) ||
        (userId != null ? !userId.equals(that.userId) : that.userId != null))
    {
      return false;
    }
    if (fromEpoch != null ? !fromEpoch.equals(that.fromEpoch) : that.fromEpoch != null)
    {
      return false;
    }
    if  (toEpoch != null ? !toEpoch.equals(that.toEpoch) : that.toEpoch != null) {
      return false;
    }
    if (pid != null ? !pid.equals(that.pid) : that.pid != null){
      return false;
    }

    // Same null-safe test as the others, written positively: two null days are equal.
    return (day != null ? day.equals(that.day) : that.day == null);
  }

  @Override
  public int hashCode()
  {
    int result = httpHeaders != null ? httpHeaders.hashCode() : 0;
    result = 31 * result + (userId != null ? userId.hashCode() : 0);
    result = 31 * result + (fromEpoch != null ? fromEpoch.hashCode()
                                              : 0);
    result = 31 * result + (toEpoch != null ? toEpoch.hashCode() : 0);
    result = 31 * result + (pid != null ? pid.hashCode() : 0);
    result = 31 * result + (day != null ? day.hashCode() : 0);
    return result;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map)
  {
    // A null map leaves the request unchanged. userId, the epochs and day are always reassigned,
    // but pid is replaced only when its nested map is present. A request that is read into twice
    // therefore keeps its previous pid if the key is missing.
    if (map != null)
    {
      userId = (String) map.get(USER_ID);
      fromEpoch = MapConversionUtils.getLong(map, FROM_EPOCH);
      toEpoch = MapConversionUtils.getLong(map, TO_EPOCH);
      day = MapConversionUtils.getInteger(map, DAY);

      Map<String, Object> innerPlaceIdMap = (Map<String, Object>) map.get(PLACE_ID);
      if (innerPlaceIdMap != null)
      {
        PlaceID innerPlaceId = new PlaceID();
        innerPlaceId.initObjectFromMap(innerPlaceIdMap);
        pid = innerPlaceId;
      }
    }
  }

  @Override
  public Map<String, Object> objectToMap()
  {
    // pid is written as its own nested map, which initObjectFromMap expects when reading the key
    // back.
    final Map<String, Object> map = new HashMap<>(7);
    if (pid != null) map.put(PLACE_ID, pid.objectToMap());
    if (userId != null) map.put(USER_ID, userId);
    if (fromEpoch != null) map.put(FROM_EPOCH, fromEpoch);
    if (toEpoch != null) map.put(TO_EPOCH, toEpoch);
    if (day != null) map.put(DAY, day);
    return map;
  }
}
