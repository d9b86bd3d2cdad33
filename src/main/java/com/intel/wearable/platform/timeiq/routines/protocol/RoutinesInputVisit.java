/*
 * One visit, given as a start and an end time in epoch milliseconds, converted to and from a
 * string-keyed map. Visits sort by time through compareTo and are grouped by calendar day through
 * getYearDay and isSameDay. Day keys come from Calendar.getInstance, so they follow the JVM's
 * default time zone, and the same visit can land on different days on machines set to different
 * zones.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RoutinesInputVisit implements IMappable,IDayComparable,Comparable<RoutinesInputVisit>
{
  private static final String EPOCH_START = "epochStart";
  private static final String EPOCH_END = "epochEnd";

  public RoutinesInputVisit(){}

  /**
   * Stores both values as given, with no check that the start precedes the end.
   */
  public RoutinesInputVisit(Long epochStart,    Long epochEnd)
  {
    this.epochStart   = epochStart;
    this.epochEnd     = epochEnd;
  }

  private Long epochStart /* in millis */;
  private Long epochEnd /* in millis */;

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RoutinesInputVisit that = (RoutinesInputVisit) o;

    if (epochStart != null ? !epochStart.equals(that.epochStart) : that.epochStart != null)
    {
      return false;
    }
    return !(epochEnd != null ? !epochEnd.equals(that.epochEnd) : that.epochEnd != null);

  }

  @Override
  public int hashCode()
  {
    int result = epochStart != null ? epochStart.hashCode() : 0;
    result = 31 * result + (epochEnd != null ? epochEnd.hashCode() : 0);
    return result;
  }

  @Override
  public void initObjectFromMap(Map<String, Object> map)
  {
    if (map != null)
    {
      epochStart = MapConversionUtils.getLong(map, EPOCH_START);
      epochEnd = MapConversionUtils.getLong(map, EPOCH_END);
    }
  }

  @Override
  public Map<String, Object> objectToMap()
  {
    final Map<String, Object> map = new HashMap<>(3);
    if (epochStart != null) map.put(EPOCH_START, epochStart);
    if (epochEnd != null) map.put(EPOCH_END, epochEnd);
    return map;
  }

  public Long getEpochStart()
  {
    return epochStart;
  }

  public Long getEpochEnd()
  {
    return epochEnd;
  }


  /**
   * False whenever either visit has no start time. A null argument throws NullPointerException.
   */
  @Override
  public boolean isSameDay(IDayComparable obj) {
    Integer myDay = getYearDay();
    Integer otherDay = obj.getYearDay();
    boolean isSameDay =  ( myDay!=null && otherDay!=null && myDay.equals(otherDay));
    return isSameDay;
  }

  /**
   * Encodes the day as year * 1000 + day-of-year, so day 5 of year Y becomes Y*1000 + 5. Because
   * the day-of-year never exceeds 366, each value stays unique within its year. Returns null when
   * there is no start time, even if an end time exists.
   */
  @Override
  public Integer getYearDay() {
    Integer retVal;
    if (epochStart == null){
      retVal = null;
    }else {
      final Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(epochStart);
      final int year = cal.get(Calendar.YEAR) * 1000;
      final int day = cal.get(Calendar.DAY_OF_YEAR);
      retVal = year + day;
    }
    return retVal;
  }

  /**
   * Sorts by start time, or by end time when the start is null. A visit with neither time sorts
   * before any other visit.
   */
  @Override
  public int compareTo(RoutinesInputVisit o)
  {
    final Long start = epochStart!=null ? epochStart : epochEnd;
    if (start == null){
      return -1;
    }else{
      final Long otherStart = o.epochStart!=null ? o.epochStart : o.epochEnd;
      if (otherStart == null){
        return 1;
      }else{
        return Long.compare(start, otherStart);
      }
    }
  }
}
