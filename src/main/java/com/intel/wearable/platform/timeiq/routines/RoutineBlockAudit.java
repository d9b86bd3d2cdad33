/*
 * Holds a routine-block record, a place, a message, a time reference and a day of week, and
 * converts them to and from a string-keyed map. objectToMap writes only non-null fields and nests
 * the record and the place as their own maps. initObjectFromMap reads the same keys back and
 * rebuilds the nested objects through their own initObjectFromMap. The setters and the full
 * constructor let callers fill the fields in any order before conversion.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoutineBlockAudit implements IMappable {

    /**
     * Map keys for each field; initObjectFromMap and objectToMap must use the same string, or a
     * written record would not read back into that field.
     */
    private static final String BLOCK_ROUTINES_RECORD_FIELD = "blockedRoutinesRecord";
    private static final String PLACE_ID_FIELD = "placeId";
    private static final String MSG_FIELD = "msg";
    private static final String TIME_REFERENCE_FIELD = "timeReference";
    private static final String DAY_OF_WEEK_FIELD = "dayOfWeek";



    BlockRoutinesRecord blockedRoutinesRecord;
    PlaceID placeId;
    String msg;
    Long timeReference;
    Integer dayOfWeek;

    public RoutineBlockAudit(){

    }

    public RoutineBlockAudit(BlockRoutinesRecord blockedRoutinesRecord, PlaceID placeId, String msg, Long timeReference, Integer dayOfWeek) {
        this.blockedRoutinesRecord = blockedRoutinesRecord;
        this.placeId = placeId;
        this.msg = msg;
        this.timeReference = timeReference;
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if(map != null) {
            // Unchecked cast: a value under this key that is not a Map throws ClassCastException.
            Map<String, Object> recordMap = (Map<String, Object>) map.get(BLOCK_ROUTINES_RECORD_FIELD);
            if (recordMap != null) {
                this.blockedRoutinesRecord = new BlockRoutinesRecord();
                this.blockedRoutinesRecord.initObjectFromMap(recordMap);
            }

            Map<String, Object> placeIdMap = (Map<String, Object>) map.get(PLACE_ID_FIELD);
            if (placeIdMap != null) {
                this.placeId = new PlaceID();
                this.placeId.initObjectFromMap(placeIdMap);
            }
            this.msg = (String) map.get(MSG_FIELD);
            this.timeReference = MapConversionUtils.getLong(map, TIME_REFERENCE_FIELD);
            this.dayOfWeek = MapConversionUtils.getInteger(map, DAY_OF_WEEK_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        if(this.blockedRoutinesRecord != null){
            map.put(BLOCK_ROUTINES_RECORD_FIELD, this.blockedRoutinesRecord.objectToMap());
        }
        if(this.placeId != null){
            map.put(PLACE_ID_FIELD, this.placeId.objectToMap());
        }
        if(this.msg != null){
            map.put(MSG_FIELD, this.msg);
        }
        if(this.timeReference != null){
            map.put(TIME_REFERENCE_FIELD, this.timeReference);
        }
        if(this.dayOfWeek != null){
            map.put(DAY_OF_WEEK_FIELD, this.dayOfWeek);
        }
        return map;
    }

    public void setBlockedRoutinesRecord(BlockRoutinesRecord blockedRoutinesRecord) {
        this.blockedRoutinesRecord = blockedRoutinesRecord;
    }

    public void setPlaceId(PlaceID placeId) {
        this.placeId = placeId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimeReference(Long timeReference) {
        this.timeReference = timeReference;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
