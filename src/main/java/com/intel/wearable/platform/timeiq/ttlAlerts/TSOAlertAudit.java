/*
 * Snapshot of one alert and its inner state plus an operation label, flattened to and rebuilt from
 * a string-keyed map through IMappable. The constructor copies the descriptor fields from the
 * wrapped alert, and the state, wake-up time and operation from the wrapper. objectToMap and
 * initObjectFromMap use the same keys, so a map written by one can be read back by the other.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;

import java.util.HashMap;
import java.util.Map;

/**
 * TSOAlertAudit - used for auditing reasons
 */
public class TSOAlertAudit implements IMappable {

    /**
     * Leaves every field null, to be filled later by initObjectFromMap.
     */
    public TSOAlertAudit() {
    }

    public TSOAlertAudit(TSOAlertInner alertInner, String operation) {
        // A null wrapper leaves every field null, including operation; a wrapper without an alert
        // still records state, wake-up time and operation.
        if (alertInner != null) {

            TSOAlert alert = alertInner.getAlert();
            if (null != alert) {
                this.destination = alert.getAlertDestination();
                this.arrivalTime = alert.getAlertArrivalTime();
                this.enableAlertAtTtl = alert.isEnableAlertAtTtl();
                this.preferredTransportType = alert.getPreferredTransportType();
                this.creationTime = alert.getCreationTime();
                this.id = alert.getId();
            }

            this.state = alertInner.getState();
            this.wakeUpTime = alertInner.getWakeUpTime();
            this.operation = operation;
        }
    }

    //descriptor
    private TSOPlace destination;

    private Long arrivalTime; //time of arrival at destination

    private Boolean enableAlertAtTtl;

    private TransportType preferredTransportType; //car, walk, etc

    private Long creationTime;

    //alert inner
    private String id;

    private AlertState state;

    private Long wakeUpTime;

    //audit fields
    private String operation;


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The destination is kept as a nested map and rebuilt through TSOPlace's own
        // initObjectFromMap; an absent key leaves destination null.
        Map<String, Object> destinationMap = (Map) map.get("destination");
        if (destinationMap != null) {
            destination = new TSOPlace();
            destination.initObjectFromMap(destinationMap);
        }

        // The cast expects a Long object or null under this key, and a value of another boxed type
        // fails the cast.
        arrivalTime = (Long) map.get("arrivalTime");

        enableAlertAtTtl = (Boolean) map.get("enableAlertAtTtl");

        // Enums are stored by name, so valueOf needs an exact constant name and throws
        // IllegalArgumentException for any other string.
        String preferredTransportTypeSt = (String) map.get("preferredTransportType");
        if (preferredTransportTypeSt != null) {
            preferredTransportType = TransportType.valueOf(preferredTransportTypeSt);
        }

        String stateSt = (String) map.get("state");
        if (stateSt != null) {
            state = AlertState.valueOf(stateSt);
        }

        wakeUpTime = (Long) map.get("wakeUpTime");

        id = (String) map.get("id");

        creationTime = (Long) map.get("creationTime");

        operation = (String) map.get("operation");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        if (destination != null) {
            map.put("destination", destination.objectToMap());
        }

        // Null values are kept under their keys, since HashMap accepts null, while a null
        // destination, transport type or state is left out; reading treats both forms as null.
        map.put("arrivalTime", arrivalTime);

        map.put("enableAlertAtTtl", enableAlertAtTtl);

        if (preferredTransportType != null) {
            map.put("preferredTransportType", preferredTransportType.toString());
        }

        if (state != null) {
            map.put("state", state.toString());
        }

        map.put("wakeUpTime", wakeUpTime);

        map.put("id", id);

        map.put("creationTime", creationTime);

        map.put("operation", operation);

        return map;
    }

}
