package com.intel.wearable.platform.timeiq.holidays.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Cloud response holding the holiday dates of a user
 *
 */
@SuppressWarnings("unused")
public class HolidaysResponse implements IMappable {
    //region Consts
    private static final String HOLIDAY_DATES = "holidayDates";
    //endregion

	//region Members
	private HolidayDate[] holidayDates;
	//endregion

    //region IMappable Implementation
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // If the map is null, holidayDates stays null.
            holidayDates = MapConversionUtils.getArray(map,HOLIDAY_DATES,HolidayDate.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
    	Map<String, Object> map = new HashMap<String, Object>(2);
    	if (holidayDates != null) {
            map.put(HOLIDAY_DATES, holidayDates);
        }
        return map;
    }
    //endregion
    
    //region Accessors
	public HolidayDate[] getHolidayDates() {
		return holidayDates;
	}
    //endregion
}
