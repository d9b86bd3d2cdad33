/*
 * Describes one labeled routine at a place. It records the place (PlaceID, name, center coordinate
 * and radius), the day or weekend flag, fuzzy arrival and departure times, a Frequency and a
 * routine id. Fluent setters return this so a label can be built by chaining, and equals and
 * hashCode cover all ten fields. initObjectFromMap reads scalars directly and builds the nested
 * FuzzyTime, TSOCoordinate and PlaceID objects from nested maps, while objectToMap writes each
 * non-null field under the same keys.
 */
package com.intel.wearable.platform.timeiq.routines.protocol.labelingtool;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.routines.protocol.Frequency;

import java.util.HashMap;
import java.util.Map;

public class LabelRoutine implements IMappable {

    /**
     * Map keys shared by initObjectFromMap and objectToMap. They are static but not final, so a
     * reassignment would change both directions at once.
     */
    private static String PLACE_ID = "pid";
    private static String NAME = "name";
    private static String CENTER = "center";
    private static String RADIUS = "radius";
    private static String DAY = "day";
    private static String ARRIVE = "arrive";
    private static String LEAVE = "leave";
    private static String FREQUENCY = "frequency";
    private static String WEEKEND_FLAG = "isWeekend";
    private static String ROUTINE_ID = "routineId";


    /**
     * The place id is kept as a PlaceID object and read from a nested map under the key "pid".
     */
    private PlaceID pid;
    private String name;
    private TSOCoordinate center;
    private Integer radius;
    /**
     * No range check is applied, either on set or on reading from the map.
     */
    private Integer day;
    private FuzzyTime arrive;
    private FuzzyTime leave;
    private Frequency frequency;
    /**
     * Boxed so it can be absent. isWeekend() then returns null, so unboxing its result directly
     * can throw NullPointerException.
     */
    private Boolean isWeekend;
    private String routineId;


    public LabelRoutine() {}

    public LabelRoutine(PlaceID pid, String name, TSOCoordinate center, Integer radius, Integer day, Boolean isWeekend, FuzzyTime arrive, FuzzyTime leave, Frequency frequency, String routineId) {
        this.pid = pid;
        this.name = name;
        this.center = center;
        this.radius = radius;
        this.day = day;
        this.arrive = arrive;
        this.leave = leave;
        this.frequency = frequency;
        this.isWeekend = isWeekend;
        this.routineId = routineId;
    }

    public PlaceID getPlaceId() {
        return pid;
    }

    public LabelRoutine setPlaceId(PlaceID pid) {
        this.pid = pid;
        return this;
    }

    public String getName() {
        return name;
    }

    public LabelRoutine setName(String name) {
        this.name = name;
        return this;
    }

    public TSOCoordinate getCenter() {
        return center;
    }

    public LabelRoutine setCenter(TSOCoordinate center) {
        this.center = center;
        return this;
    }

    public Integer getRadius() {
        return radius;
    }

    /**
     * The int and boolean setters for radius, day and weekend cannot clear a field to null; only
     * the constructors and initObjectFromMap can.
     */
    public LabelRoutine setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public Integer getDay() {
        return day;
    }

    public LabelRoutine setDay(int day) {
        this.day = day;
        return this;
    }

    public Boolean isWeekend() {
        return isWeekend;
    }

    public LabelRoutine setWeekend(boolean weekend) {
        isWeekend = weekend;
        return this;
    }

    public FuzzyTime getArrive() {
        return arrive;
    }

    public LabelRoutine setArrive(FuzzyTime arrive) {
        this.arrive = arrive;
        return this;
    }

    public FuzzyTime getLeave() {
        return leave;
    }

    public LabelRoutine setLeave(FuzzyTime leave) {
        this.leave = leave;
        return this;
    }

    public Frequency getFrequency() {
        return this.frequency;
    }

    public LabelRoutine setFrequency(Frequency frequency) {
        this.frequency = frequency;
        return this;
    }

    public String getRoutineId() {
        return routineId;
    }

    /**
     * Sets routineId and returns this, like the other setters.
     */
    public LabelRoutine seRoutineId(String routineId) {
        this.routineId = routineId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LabelRoutine that = (LabelRoutine) o;

        if (pid != null ? !pid.equals(that.pid) : that.pid != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        if (radius != null ? !radius.equals(that.radius) : that.radius != null) return false;
        if (day != null ? !day.equals(that.day) : that.day != null) return false;
        if (arrive != null ? !arrive.equals(that.arrive) : that.arrive != null) return false;
        if (leave != null ? !leave.equals(that.leave) : that.leave != null) return false;
        // Frequency is compared by identity, which for enum constants matches equals.
        if (frequency != that.frequency) return false;
        if (isWeekend != null ? !isWeekend.equals(that.isWeekend) : that.isWeekend != null) return false;
        return routineId != null ? routineId.equals(that.routineId) : that.routineId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same ten fields as equals, in the same order, with factor 31, so equal
        // labels hash equally.
        int result = pid != null ? pid.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (center != null ? center.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (day != null ? day.hashCode() : 0);
        result = 31 * result + (arrive != null ? arrive.hashCode() : 0);
        result = 31 * result + (leave != null ? leave.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (isWeekend != null ? isWeekend.hashCode() : 0);
        result = 31 * result + (routineId != null ? routineId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LabelRoutine{" +
                "pid=" + pid +
                ", name='" + name + '\'' +
                ", center=" + center +
                ", radius=" + radius +
                ", day=" + day +
                ", arrive=" + arrive +
                ", leave=" + leave +
                ", frequency=" + frequency +
                ", isWeekend=" + isWeekend +
                ", routineId='" + routineId + '\'' +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Every scalar field is overwritten, so a scalar key absent from the map replaces the
            // old value with what the lookup returns for a missing key. The String casts throw
            // ClassCastException on a non-String value.
            this.radius      = MapConversionUtils.getInteger(map, RADIUS);
            this.name        = (String) map.get(NAME);
            this.day         = MapConversionUtils.getInteger(map, DAY);
            this.isWeekend   = MapConversionUtils.getBoolean(map, WEEKEND_FLAG);
            this.routineId   = (String) map.get(ROUTINE_ID);
            this.frequency   = MapConversionUtils.getEnum(map, FREQUENCY, Frequency.class);

            // Nested objects are rebuilt only when their key holds a value. An absent key leaves
            // the existing arrive, leave, center or pid in place, and a present value that is not
            // a Map fails the cast.
            Map<String, Object> arriveMap = (Map<String, Object>) map.get(ARRIVE);
            if (arriveMap != null) {
                // Each nested value gets a fresh FuzzyTime filled by FuzzyTime.initObjectFromMap,
                // so a parsed arrive or leave is a new instance rather than the previous one.
                this.arrive = new FuzzyTime();
                this.arrive.initObjectFromMap(arriveMap);
            }

            Map<String, Object> leaveMap = (Map<String, Object>) map.get(LEAVE);
            if (leaveMap != null) {
                this.leave = new FuzzyTime();
                this.leave.initObjectFromMap(leaveMap);
            }

            Map<String, Object> centerMap = (Map<String, Object>) map.get(CENTER);
            if (centerMap != null) {
                // center and pid follow the same pattern, relying on TSOCoordinate and PlaceID to
                // parse their own nested maps.
                this.center = new TSOCoordinate();
                this.center.initObjectFromMap(centerMap);
            }

            Map<String, Object> pidMap = (Map<String, Object>) map.get(PLACE_ID);
            if (pidMap != null) {
                this.pid = new PlaceID();
                this.pid.initObjectFromMap(pidMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> outputMap = new HashMap<>();
        // Only non-null fields are written, so a label with no fields set yields an empty map.
        if (this.radius != null)        outputMap.put(RADIUS,radius);
        if (this.name != null)          outputMap.put(NAME, name);
        if (this.day != null)           outputMap.put(DAY, day);
        if (this.isWeekend != null)     outputMap.put(WEEKEND_FLAG, isWeekend);
        if (this.routineId != null)     outputMap.put(ROUTINE_ID, routineId);
        if (this.frequency != null)     outputMap.put(FREQUENCY, frequency);
        // arrive, leave, center and pid are stored as the objects themselves rather than as nested
        // maps, and frequency as the enum constant. initObjectFromMap reads these keys as maps and
        // through getEnum, so code that needs a plain map must convert these values itself.
        if (this.arrive != null)        outputMap.put(ARRIVE, arrive);
        if (this.leave != null)         outputMap.put(LEAVE, leave);
        if (this.center != null)        outputMap.put(CENTER, center);
        if (this.pid != null)          outputMap.put(PLACE_ID, pid);
        return outputMap;
    }
}
