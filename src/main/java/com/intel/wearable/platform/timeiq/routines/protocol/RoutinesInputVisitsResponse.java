/*
 * A response that pairs a place id and a timezone string with the array of visits found for it,
 * and converts all of it to and from a string-keyed map. Arrays.equals and Arrays.hashCode compare
 * the visits element by element, and each element is compared through RoutinesInputVisit.equals,
 * which checks start and end.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RoutinesInputVisitsResponse implements IMappable
{
  private static final String PLACE_ID   = "pid";
  private static final String TIMEZONE   = "timezone";
  private static final String RIVS   = "rivs";

  public RoutinesInputVisitsResponse(){}

  public RoutinesInputVisitsResponse(PlaceID pid, String timezone, RoutinesInputVisit[] rivs)
  {
    this.pid = pid;
    this.timezone = timezone;
    this.rivs = rivs;
  }

  /**
   * Stored only as text. RoutinesInputVisit.getYearDay does not use it; that method takes the
   * default zone.
   */
  private String                timezone;
  private PlaceID pid;
  private RoutinesInputVisit[] rivs;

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

    RoutinesInputVisitsResponse that = (RoutinesInputVisitsResponse) o;

    return (pid != null ? pid.equals(that.pid) : that.pid == null) && !(timezone != null ? !timezone.equals(that.timezone) : that.timezone != null) && Arrays
        .equals(rivs, that.rivs);

  }

  @Override
  public int hashCode()
  {
    int result = pid != null ? pid.hashCode() : 0;
    result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(rivs);
    return result;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map)
  {
    if (map != null)
    {
      // All three fields are reassigned on every call with a non-null map, so values from an
      // earlier read do not survive.
      pid = MapConversionUtils.getIMappable(map, PLACE_ID, PlaceID.class);
      timezone = (String) map.get(TIMEZONE);
      rivs = MapConversionUtils.getArray(map, RIVS, RoutinesInputVisit.class);
    }
  }

  @Override
  public Map<String, Object> objectToMap()
  {
    final Map<String, Object> map = new HashMap<>(5);
    if (pid != null)
      map.put(PLACE_ID, pid.objectToMap());
    if (timezone != null) map.put(TIMEZONE, timezone);
    // The visits array itself goes into the map, not each visit's objectToMap result.
    if (rivs != null)
      map.put(RIVS, rivs);
    return map;
  }

  public String getTimezone()
  {
    return timezone;
  }

  public PlaceID getPid()
  {
    return pid;
  }

  /**
   * Returns the internal array, so changes made by the caller alter this response.
   */
  public RoutinesInputVisit[] getRivs()
  {
    return rivs;
  }
}
