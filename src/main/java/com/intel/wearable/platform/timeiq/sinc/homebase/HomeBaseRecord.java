/*
 * A persisted home base entry for one day part, converted to and from a key-value map for the DAO.
 * The day identifier doubles as the object id. The keys objectToMap writes must match the ones
 * initObjectFromMap reads.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class HomeBaseRecord extends ATSOBaseDBObject {
    private String dayIdentifier;
    private TSOPlace location;
    private DayPart dayPart;

    public HomeBaseRecord(){
        super();
    }

    public HomeBaseRecord(String dayIdentifier, TSOPlace location, DayPart dayPart){
        // Passing dayIdentifier to the base constructor makes it the id that buildDbObject queries
        // with getObjectById.
        super(dayIdentifier);
        this.dayIdentifier = dayIdentifier;
        this.location = location;
        this.dayPart = dayPart;
    }

    public String getDayIdentifier() {
        return dayIdentifier;
    }

    public void setDayIdentifier(String dayIdentifier) {
        this.dayIdentifier = dayIdentifier;
    }

    public TSOPlace getLocation() {
        return location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        super.initObjectFromMap(objectMap);
        this.dayIdentifier = (String)objectMap.get("dayIdentifier");
        // A missing location key leaves location unset, so a loaded record can carry a null place
        // into the cache.
        Map<String, Object> placeMap = (Map<String, Object>)objectMap.get("location");
        if(placeMap != null) {
            this.location = new TSOPlace();
            this.location.initObjectFromMap(placeMap);
        }

        // Read back from the name() string that objectToMap writes under dayPart.
        this.dayPart = MapConversionUtils.getEnum(objectMap, "dayPart", DayPart.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        objectMap.put("dayIdentifier", this.dayIdentifier);
        // A null location or dayPart is left out of the map rather than written as null.
        if(this.location != null){
            objectMap.put("location", this.location.objectToMap());
        }

        if (this.dayPart != null){
            objectMap.put("dayPart", this.dayPart.name());
        }
        return objectMap;
    }
}
