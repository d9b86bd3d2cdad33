/*
 * One holiday, held as a name, an epoch time in milliseconds and a day number. It converts to and
 * from a string-keyed map for transport, and equality and hashing use all three fields. Through
 * ITimedObject, ordering and getTimestamp use only the epoch time.
 */
package com.intel.wearable.platform.timeiq.holidays.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class represents one holiday date and name
 *
 */
@SuppressWarnings("unused")
public class HolidayDate implements IMappable,ITimedObject{
	
	//region Consts
    private static final String NAME = "name";
    /**
     * The same keys are used for reading and writing, so renaming one breaks round trips with maps
     * produced elsewhere.
     */
    private static final String EPOCH_TIME = "epochTime";
    private static final String DAY = "day";
    //endregion
	
    //region  Members
	private String    name;
	private long      epochTime;
	private int       day;
	//endregion
	
	//region Ctor
    public HolidayDate(
    		) {
    	// The name stays null and the numbers stay 0 until initObjectFromMap fills them.
    	super();
    }


	public HolidayDate(
			final String name,
			final long epochTime,
			final int  day
			){
    	super();
    	this.name=name;
    	this.epochTime=epochTime;
    	this.day=day;
    }
    //endregion
    
    //region IMappable Implementation
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged. The 0 and 0L arguments are the fallbacks given
        // to MapConversionUtils for the numbers.
        if (map != null) {
            // A non-String value under this key throws ClassCastException.
            name = (String)map.get(NAME);
            day = MapConversionUtils.getInt(map, DAY, 0);
            epochTime = MapConversionUtils.getLong(map, EPOCH_TIME, 0L);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>(4);
        // A null name is left out of the map, so reading the map back still gives null, because
        // get returns null for an absent key.
        if (name != null) {
            map.put(NAME, name);
        }
        map.put(DAY, day);
        map.put(EPOCH_TIME, epochTime);

        return map;
    }
    //endregion
    
    //region Object Overrides
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HolidayDate that = (HolidayDate) o;
        // The name check treats two null names as equal and never dereferences a null name.
        return epochTime == that.epochTime &&
                day==that.day && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // XOR of the high and low 32-bit halves folds the long into the int hash.
        result = 31 * result + (int) (epochTime ^ (epochTime >>> 32));
        result = 31 * result + (day);
        return result;
    }

    @Override
    public String toString() {
        return "HolidayDate{" +
                "name='" + name + '\'' +
                ", epochTime=" + epochTime +
                ", day=" + day +
                '}';
    }
    //endregion
    
    //region Accessors
    public String getName() {
		return name;
	}

	public long getEpochTime() {
		return epochTime;
	}

	public int getDay() {
		return day;
	}
	//endregion

	//region ITimedObject implementation
    @Override
    public long getTimestamp() {
        // This is the same value as getEpochTime, and it is what HolidaysModule converts to a year
        // and day for range filtering.
        return epochTime;
    }

    /**
     * natural ordering is by time from oldest to newest
     */
    @Override
    public int compareTo(ITimedObject another) {
        // A null argument compares as smaller, so nulls sort first. Long.compare avoids
        // subtraction overflow: with epochTime 5 and another at 9 it returns a negative number.
        if (another == null) return 1;
        return Long.compare(epochTime, another.getTimestamp());
    }
    //endregion
}
