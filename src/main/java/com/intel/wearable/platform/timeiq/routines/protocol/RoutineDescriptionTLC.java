/*
 * Holds one detected routine at a place: its start and end time clusters, coordinate, home and
 * work flags, naming data, day, frequency, confidence, cold-start flag and place id.
 * initObjectFromMap and objectToMap read and write the same key constants, so a map written by one
 * can be read back by the other. The in-memory mappedPlaceIDs collection is left out of the map,
 * out of equals and out of hashCode. Boxed flags that are null read as false through the
 * is-accessors, but they stay null in the map and in equality, so an unset flag and an explicit
 * false are unequal. getDescription builds a display label from whichever naming field is present.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RoutineDescriptionTLC implements IGeoCoordinate,IMappable {

  /**
   * Keys shared by initObjectFromMap and objectToMap. Renaming one changes the stored format, and
   * a map written under the old key no longer fills that field.
   */
  private static final String ROUTINE_ID_STR                  = "routineId";
  private static final String CONFIDENCE_STR                  = "confidence";
  private static final String START_TIME_CLUSTER_STR          = "startTimeCluster";
  private static final String END_TIME_CLUSTER_STR            = "endTimeCluster";
  private static final String LATLONG_STR                     = "latLong";
  private static final String IS_WORK_STR                     = "isWork";
  private static final String IS_HOME_STR                     = "isHome";
  private static final String NAME_STR                        = "name";
  private static final String ADDRESS_STR                     = "address";
  private static final String SEMANTIC_NAME_CANDIDATES_STR    = "semanticNameCandidates";
  private static final String DAY_STR                         = "day";
  private static final String FREQUENCY_STR                   = "frequency";
  private static final String IS_WEEKEND_ROUTINE_STR          = "isWeekendRoutine";
  private static final String IS_COLD_START_ROUTINE_STR       = "isColdStartRoutine";
  private static final String PLACE_ID_STR                    = "placeId";

  private String                    routineId = null;
  private PlaceID                   placeId = null;

  private ConfidenceLevel confidence;

  private TimeCluster startTimeCluster;
  private TimeCluster endTimeCluster;

  private TSOCoordinate          latLong;

  /**
   * Boxed so that an unknown value (null) stays apart from false. isWork and isHome turn null into
   * false, while objectToMap leaves the key out and equals compares the null as it is.
   */
  private Boolean             isWork     = null;
  private Boolean             isHome     = null;

  private String              name       = null;
  private String              address    = null;
  /**
   * Only read by getDescription when both name and address are null. Entries may be null;
   * getDescription skips those entries.
   */
  private String[] semanticNameCandidates = null;

  private Integer day;
  private Frequency frequency;
  /**
   * Boxed like isWork. isColdStartRoutine is a primitive, so it is false when never set, and
   * objectToMap always writes it.
   */
  private Boolean isWeekendRoutine;
  private boolean isColdStartRoutine;


  /**
   * Returns the first non-null of name, then address, then the first non-null semantic candidate
   * with " (?)" appended. For example, with name and address null and candidates {null, "Gym"},
   * the result is "Gym (?)". An empty string counts as present, so name "" wins over any address.
   * Returns null when all three sources are null, or when every candidate is null.
   */
  public String getDescription(){
    String retVal = null;
    if (name!=null){
      retVal = name;
    }else if (address!=null){
      retVal = address;
    }else{
      if (semanticNameCandidates !=null && semanticNameCandidates.length>0){
        for(String candidate : semanticNameCandidates)
        {
          if (candidate !=null){
            retVal = candidate + " (?)";
            break;
          }
        }
      }
    }
    return retVal;
  }

  public void setRoutineId(String routineId) {
    this.routineId = routineId;
  }

  public String getRoutineId() {return routineId;}

  public void setPlaceId(PlaceID placeId) {
    this.placeId = placeId;
  }

  public PlaceID getPlaceId() {return placeId;}

  public void setIsColdStartRoutine(boolean isColdStartRoutine) {
    this.isColdStartRoutine = isColdStartRoutine;
  }

  public boolean isColdStartRoutine() {return isColdStartRoutine;}

  public void setIsWeekendRoutine(Boolean weekendRoutine) {
    isWeekendRoutine = weekendRoutine;
  }

  /**
   * Null-safe unboxing: an unset flag reads as false instead of throwing NullPointerException.
   */
  public boolean isWeekendRoutine() {return isWeekendRoutine !=null && isWeekendRoutine;}

  public void setFrequency(Frequency frequency) {
    this.frequency = frequency;
  }

  public Frequency getFrequency() {return frequency;}

  public String[] getSemanticNameCandidates(){
    return semanticNameCandidates;
  }

  public void setSemanticNameCandidates(String[] val){
    semanticNameCandidates = val;
  }

  public Integer getDay() {
    return day;
  }

  public void setDay(Integer day) {
    this.day = day;
  }

  /**
   * Floors the cluster's mean and narrows it to int, so a mean of 487.9 gives 487 and a mean of
   * -0.5 gives -1. Returns null when either the cluster or its mean is null.
   */
  private Integer getMinuteFromMidnight(TimeCluster cluster){
    Integer retVal = null;
    if (cluster!=null){
      final Double mean = cluster.getMean();
      if (mean!=null){
        final double minute = Math.floor(mean);
        retVal = (int)minute;
      }
    }
    return  retVal;
  }

  /**
   * Only the start cluster's mean is used; the same rule applies to the end cluster in
   * getEndMinuteFromMidnight.
   */
  public Integer getStartMinuteFromMidnight() {
    return getMinuteFromMidnight(startTimeCluster);
  }

  public void setStartTimeCluster(TimeCluster startTimeCluster) {
    this.startTimeCluster = startTimeCluster;
  }

  public TimeCluster getStartTimeCluster() {
    return startTimeCluster;
  }

  public Integer getEndMinuteFromMidnight() {
    return getMinuteFromMidnight(endTimeCluster);
  }

  public void setEndTimeCluster(TimeCluster endTimeCluster) {
    this.endTimeCluster = endTimeCluster;
  }

  public TimeCluster getEndTimeCluster() {
    return endTimeCluster;
  }

  public boolean isWork() {
    return isWork!=null && isWork;
  }

  public void setWork(Boolean work) {
    isWork = work;
  }

  public boolean isHome() {
    return isHome!=null && isHome;
  }

  public void setHome(Boolean home) {
    isHome = home;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public TSOCoordinate getLatLong() {
    return latLong;
  }

  public void setLatLong(TSOCoordinate latLong) {
    this.latLong = latLong;
  }

  /* (non-Javadoc)
   * @see IGeoCoordinate#getLatitude()
   */
  @Override
  public double getLatitude() {
    // Without a coordinate, both getLatitude and getLongitude report 0. Callers that use only the
    // IGeoCoordinate view see the point 0,0 rather than an absent location.
    return latLong==null? 0: latLong.getLatitude();
  }

  /* (non-Javadoc)
   * @see IGeoCoordinate#getLongitude()
   */
  @Override
  public double getLongitude() {
    return latLong==null? 0: latLong.getLongitude();
  }

  public ConfidenceLevel getConfidence() {
    return confidence;
  }

  public void setConfidence(ConfidenceLevel confidence) {
    this.confidence = confidence;
  }

  // only exist in memory , not part of the mapping

  private transient Collection<PlaceID> mappedPlaceIDs;

  public Collection<PlaceID> getMappedPlaceIDs() {
    return mappedPlaceIDs;
  }

  /**
   * Returns this so the call can be chained. The collection reference is stored as given, and it
   * plays no part in equals, hashCode or the map.
   */
  public RoutineDescriptionTLC setMappedPlaceIDs(Collection<PlaceID> mappedPlaceIDs) {
    this.mappedPlaceIDs = mappedPlaceIDs;
    return this;
  }


  @Override
  public void initObjectFromMap(Map<String, Object> map) {
    // A null map leaves every field as it was. Otherwise every mapped field is reassigned, and
    // values fetched with map.get become null when their key is absent.
    if (map != null) {
      routineId = (String) map.get(ROUTINE_ID_STR);
      setConfidence(MapConversionUtils.getEnum(map, CONFIDENCE_STR, ConfidenceLevel.class));
      // Unchecked cast: a value of another type under this key fails with ClassCastException. If
      // the key is absent, fromMap receives null.
      startTimeCluster = TimeCluster.fromMap((Map<String, Object>) map.get(START_TIME_CLUSTER_STR));
      endTimeCluster = TimeCluster.fromMap((Map<String, Object>) map.get(END_TIME_CLUSTER_STR));
      Map<String, Object> innerMap = (Map<String, Object>) map.get(LATLONG_STR);
      TSOCoordinate tsoCoordinate;
      // A coordinate is built only when the nested map exists. Otherwise latLong is set to null,
      // so an object that is read into twice does not keep an old location.
      if (innerMap != null) {
        tsoCoordinate = new TSOCoordinate();
        tsoCoordinate.initObjectFromMap(innerMap);
      } else {
        tsoCoordinate = null;
      }
      setLatLong(tsoCoordinate);

      setWork((Boolean) map.get(IS_WORK_STR));
      setHome((Boolean) map.get(IS_HOME_STR));
      setName((String) map.get(NAME_STR));
      setAddress((String) map.get(ADDRESS_STR));
      setSemanticNameCandidates(MapConversionUtils.getStringArray(map,SEMANTIC_NAME_CANDIDATES_STR));

      setDay(MapConversionUtils.getInteger(map,DAY_STR));
      setFrequency(MapConversionUtils.getEnum(map,FREQUENCY_STR,Frequency.class));
      setIsWeekendRoutine((Boolean) map.get(IS_WEEKEND_ROUTINE_STR));
      // The field is primitive, so an absent or null value must become false. Boolean.TRUE.equals
      // does this without unboxing null.
      setIsColdStartRoutine(Boolean.TRUE.equals((Boolean) map.get(IS_COLD_START_ROUTINE_STR)));
      Map<String, Object> placeIdMapped = (Map<String, Object>) map.get(PLACE_ID_STR);
      PlaceID placeID;
      // Same pattern as latLong: placeId is rebuilt from its nested map or reset to null.
      if (placeIdMapped != null) {
        placeID = new PlaceID();
        placeID.initObjectFromMap(placeIdMapped);
      } else {
        placeID = null;
      }
      setPlaceId(placeID);
    }
  }

  @Override
  public Map<String, Object> objectToMap() {
    // Only non-null fields are written, so a missing key on reload means the field was null. The
    // cold-start flag is the one key written in every case.
    final Map<String, Object> map = new HashMap<>();
    if (routineId != null) map.put(ROUTINE_ID_STR,routineId);
    // Enums are stored as their toString() text, and nested objects as their own objectToMap
    // results.
    if (getConfidence() != null) map.put(CONFIDENCE_STR,getConfidence().toString());
    if (startTimeCluster != null) map.put(START_TIME_CLUSTER_STR,startTimeCluster.objectToMap());
    if (endTimeCluster != null) map.put(END_TIME_CLUSTER_STR,endTimeCluster.objectToMap());
    if (getLatLong() != null) map.put(LATLONG_STR,getLatLong().objectToMap());
    if (isWork != null) map.put(IS_WORK_STR,isWork);
    if (isHome != null) map.put(IS_HOME_STR,isHome);
    if (name != null) map.put(NAME_STR,name);
    if (address != null) map.put(ADDRESS_STR,address);
    // The array object itself goes into the map, not a copy or a list.
    if (semanticNameCandidates != null) map.put(SEMANTIC_NAME_CANDIDATES_STR,semanticNameCandidates);
    if (day != null) map.put(DAY_STR,day);
    if (frequency != null) map.put(FREQUENCY_STR,frequency.toString());
    if (isWeekendRoutine != null) map.put(IS_WEEKEND_ROUTINE_STR,isWeekendRoutine);
    map.put(IS_COLD_START_ROUTINE_STR,isColdStartRoutine());
    if (placeId != null) map.put(PLACE_ID_STR,placeId.objectToMap());
    return map;
  }

  @Override
  public String toString() {
    // Leaves out routineId and mappedPlaceIDs.
    return "RoutineDescriptionTLC{" +
        "confidence=" + confidence +
        ", startCluster=" + getStartTimeCluster() +
        ", endCluster=" + getEndTimeCluster() +
        ", latLong=" + latLong +
        ", isWork=" + isWork +
        ", isHome=" + isHome +
        ", name='" + name + '\'' +
        ", address='" + address + '\'' +
        ", semanticNameCandidates=" + Arrays.toString(semanticNameCandidates) +
        ", day=" + day +
        ", frequency=" + frequency +
        ", isWeekendRoutine=" + isWeekendRoutine +
        ", isColdStartRoutine=" + isColdStartRoutine +
        ", placeId=" + placeId +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RoutineDescriptionTLC that = (RoutineDescriptionTLC) o;

    // Compares every mapped field. The guarded ternaries count two nulls as equal, enums are
    // compared by identity and the candidate array by content. mappedPlaceIDs is ignored, so two
    // descriptions that differ only there are equal.
    return isColdStartRoutine == that.isColdStartRoutine
        && !(routineId != null ? !routineId.equals(that.routineId) : that.routineId != null)
        && confidence == that.confidence
        && !(startTimeCluster != null ? !startTimeCluster.equals(that.startTimeCluster) : that.startTimeCluster != null)
        && !(endTimeCluster != null ? !endTimeCluster.equals(that.endTimeCluster) : that.endTimeCluster != null)
        && !(latLong != null ? !latLong.equals(that.latLong) : that.latLong != null)
        && !(isWork != null ? !isWork.equals(that.isWork) : that.isWork != null)
        && !(isHome != null ? !isHome.equals(that.isHome) : that.isHome != null)
        && !(name != null ? !name.equals(that.name) : that.name != null)
        && !(address != null ? !address.equals(that.address) : that.address != null)
        && Arrays.equals(semanticNameCandidates, that.semanticNameCandidates)
        && !(day != null ? !day.equals(that.day) : that.day != null)
        && frequency == that.frequency && !(isWeekendRoutine != null ? !isWeekendRoutine.equals(that.isWeekendRoutine) : that.isWeekendRoutine != null) && !(placeId != null ? !placeId.equals(that.placeId) : that.placeId != null);
  }

  @Override
  public int hashCode() {
    // Mixes the same fields that equals compares, in order, with the multiplier 31, so equal
    // objects get equal hashes. The array adds a hash of its contents through Arrays.hashCode.
    int result = (routineId != null ? routineId.hashCode() : 0);
    result = 31 * result + (confidence != null ? confidence.hashCode() : 0);
    result = 31 * result + (startTimeCluster != null ? startTimeCluster.hashCode() : 0);
    result = 31 * result + (endTimeCluster != null ? endTimeCluster.hashCode() : 0);
    result = 31 * result + (latLong != null ? latLong.hashCode() : 0);
    result = 31 * result + (isWork != null ? isWork.hashCode() : 0);
    result = 31 * result + (isHome != null ? isHome.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (address != null ? address.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(semanticNameCandidates);
    result = 31 * result + (day != null ? day.hashCode() : 0);
    result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
    result = 31 * result + (isWeekendRoutine != null ? isWeekendRoutine.hashCode() : 0);
    result = 31 * result + (isColdStartRoutine ? 1 : 0);
    result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
    return result;
  }
}
