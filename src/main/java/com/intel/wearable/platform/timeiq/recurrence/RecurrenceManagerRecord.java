/*
 * Holds one stored recurrence entry: the rule id, the linked reminder id, the rule details and
 * their instances collection. RecurrenceManager builds one record per rule and reads its fields
 * directly. The record converts to and from a plain map through objectToMap and initObjectFromMap,
 * and the nested objects are converted by their own map methods.
 */
package com.intel.wearable.platform.timeiq.recurrence;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;

public class RecurrenceManagerRecord extends ATSOBaseDBObject {

    /**
     * Package-private so RecurrenceManager can read the fields while loading and rewrite
     * reminderId in place.
     */
    String recurrenceId;
    String reminderId;
    RecurrenceInstancesCollection recurrenceInstancesCollection;
    RecurrenceDetailsInner recurrenceDetails;

    //for serialization
    public RecurrenceManagerRecord() {
    }

    public RecurrenceManagerRecord(String recurEventId, String reminderId,
                                   RecurrenceInstancesCollection recurrenceInstancesCollection, RecurrenceDetailsInner recurrenceDetails) {
        // The rule id is also handed to the base constructor; the manager later fetches records by
        // this same id.
        super(recurEventId);
        this.recurrenceId = recurEventId;
        this.reminderId = reminderId;
        this.recurrenceInstancesCollection = recurrenceInstancesCollection;
        this.recurrenceDetails = recurrenceDetails;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unset, and a missing nested map leaves that field null.
        // The keys must match those written by objectToMap.
        if (map != null) {
            this.recurrenceId = (String)map.get("recurrenceId");
            this.reminderId = (String)map.get("reminderId");

            Map recurrenceInstancesMap = (Map)map.get("recurrenceInstancesCollection");
            if (recurrenceInstancesMap != null) {
                this.recurrenceInstancesCollection = new RecurrenceInstancesCollection();
                recurrenceInstancesCollection.initObjectFromMap(recurrenceInstancesMap);
            }

            Map recurrenceMap = (Map)map.get("recurrenceDetails");
            if (recurrenceMap != null) {
                this.recurrenceDetails = new RecurrenceDetailsInner();
                recurrenceDetails.initObjectFromMap(recurrenceMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("recurrenceId", recurrenceId);
        map.put("reminderId", reminderId);
        // Null nested objects are left out of the map rather than written as null, and
        // initObjectFromMap reads a missing key back as null.
        if (recurrenceInstancesCollection != null) {
            map.put("recurrenceInstancesCollection", recurrenceInstancesCollection.objectToMap());
        }
        if (recurrenceDetails != null) {
            map.put("recurrenceDetails", recurrenceDetails.objectToMap());
        }

        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(RecurrenceManagerRecord.class.getSimpleName() + "{");
        sb.append("recurrenceId='").append(recurrenceId).append('\'');
        sb.append(", reminderId='").append(reminderId).append('\'');
        sb.append(", recurrenceInstancesCollection=").append(recurrenceInstancesCollection);
        sb.append(", recurrenceDetails=").append(recurrenceDetails);
        sb.append('}');
        return sb.toString();
    }
}
