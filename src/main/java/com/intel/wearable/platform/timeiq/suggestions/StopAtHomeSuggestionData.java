/*
 * Suggestion data of type STOP_AT_HOME that holds a stay start time, the stay place, a start time
 * for staying at home and the home place. It adds these to the base map form: both times as longs,
 * and both places as nested maps built by each place's own objectToMap. On read, those nested maps
 * are rebuilt into new TSOPlace objects. The no-argument constructor leaves every field null until
 * initObjectFromMap fills it.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

public class StopAtHomeSuggestionData extends BaseSuggestionData {

    private static final String STAY_START_TIME_FIELD = "stayStartTime";
    private static final String PLACE_FIELD = "place";
    private static final String START_TIME_FOR_STAY_AT_HOME_FIELD = "startTimeForStayAtHome";
    private static final String HOME_FIELD = "home";

    private Long stayStartTime;
    private TSOPlace place;
    private Long startTimeForStayAtHome;
    private TSOPlace home;


    //==================================================//
    //============ Constructor ========================//
    //==================================================//

    public StopAtHomeSuggestionData(){
        super();
    }

    // The suggestion ID is the place identifier followed by the short date.
    public StopAtHomeSuggestionData(Long stayStartTime, TSOPlace place, Long startTimeForStayAtHome, TSOPlace home, int shortDate, long timeStamp) {
        // The place must be non-null because its identifier builds the ID; for example, identifier
        // P7 and short date 315 give P7-315, and the timeStamp becomes the base date.
        super(SuggestionType.STOP_AT_HOME, place.getPlaceId().getIdentifier() + "-" + shortDate, shortDate, timeStamp);
        this.stayStartTime = stayStartTime;
        this.place = place;
        this.startTimeForStayAtHome = startTimeForStayAtHome;
        this.home = home;
    }

    //==================================================//
    //============ Getters ============================//
    //==================================================//

    public Long getStartTimeForStayAtHome() {
        return startTimeForStayAtHome;
    }

    public TSOPlace getHome() {
        return home;
    }

    public Long getStayStartTime() {
        return stayStartTime;
    }

    public TSOPlace getPlace() {
        return place;
    }

    //==================================================//
    //============ Override ===========================//
    //==================================================//

    @Override
    public String toString() {
        return "StopAtHomeSuggestionData{" +
                super.toString() +
                ", stayStartTime=" + stayStartTime +
                ", place=" + place +
                ", startTimeForStayAtHome=" + startTimeForStayAtHome +
                ", home=" + home +
                '}';
    }

    //==================================================//
    //============ Mappable Interface =================//
    //==================================================//

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Base fields are read first; the place and home entries are cast to nested maps and each
        // becomes a new TSOPlace, while a missing entry leaves the current field unchanged.
        super.initObjectFromMap(map);
        if (map != null) {
            stayStartTime = MapConversionUtils.getLong(map, STAY_START_TIME_FIELD);
            Map<String, Object> placeMap = (Map<String, Object>) map.get(PLACE_FIELD);
            if (placeMap != null) {
                place = new TSOPlace();
                place.initObjectFromMap(placeMap);
            }
            startTimeForStayAtHome = MapConversionUtils.getLong(map, START_TIME_FOR_STAY_AT_HOME_FIELD);
            Map<String, Object> homeMap = (Map<String, Object>) map.get(HOME_FIELD);
            if (homeMap != null) {
                home = new TSOPlace();
                home.initObjectFromMap(homeMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the base map, so both levels share one flat key space and subclass keys must
        // not clash with the base keys.
        Map<String, Object> result = super.objectToMap();
        if (stayStartTime != null)
            result.put(STAY_START_TIME_FIELD, stayStartTime);
        if (place != null)
            result.put(PLACE_FIELD, place.objectToMap());
        if (startTimeForStayAtHome != null)
            result.put(START_TIME_FOR_STAY_AT_HOME_FIELD, startTimeForStayAtHome);
        if (home != null)
            result.put(HOME_FIELD, home.objectToMap());
        return result;
    }
}
