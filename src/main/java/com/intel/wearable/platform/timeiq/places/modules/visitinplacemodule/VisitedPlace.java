/*
 * Describes one visited place: its place id, optional manual and detected ids, a coordinate, a
 * confidence, a timestamp, an interaction id, a State and two IPC values for visit and wifi. It
 * round-trips through objectToMap and initObjectFromMap, storing enums by name and nested objects
 * as their own maps. Equality and hashing look only at the place id, so a set of visits holds one
 * entry per place. updateState replaces coordinate, confidence, timestamp and state together.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IPC;

import java.util.Map;

public class VisitedPlace extends ATSOBaseDBObject implements IMappable
{
    private static final String  COORD       = "coord";
    private static final String  PLACE_ID    = "placeId";
    private static final String  DETECTED_ID = "detectedId";
    private static final String  MANUAL_ID   = "manualId";
    private static final String  STATE       = "state";
    private static final String  TIMESTAMP   = "timestamp";
    private static final String  CONFIDENCE  = "confidence";
    private static final String  INTERACTION_ID  = "interactionId";
    private static final String  VISIT_IPC  = "visitIPC";
    private static final String  WIFI_IPC  = "wifiIPC";
    
    private IPC visitIPC;
    private IPC wifiIPC;
    
    private Coord coord;
    /**
     * Defaults to High for objects built by the no-argument or place-id constructor;
     * initObjectFromMap sets it to null when the key is missing.
     */
    private VisitedPlaceConfidence confidence     = VisitedPlaceConfidence.High;
    private PlaceID  placeId;
    private long   timestamp;
    private String interactionId;
    private State  state;

    private String manualId;
    private String detectedId;

    public VisitedPlace()
    {

    }

    public VisitedPlace(final PlaceID placeId)
    {
        this.placeId = placeId;
    }

    public VisitedPlace(Coord coord, VisitedPlaceConfidence confidence, PlaceID placeId, String manualId,
            String detectedId, long timestamp, String interactionId, State state)
    {
        this.coord = coord;
        this.confidence = confidence;
        this.placeId = placeId;
        this.timestamp = timestamp;
        this.interactionId = interactionId;
        this.state = state;
        this.manualId = manualId;
        this.detectedId = detectedId;
    }

    /**
     * Copies only the fields the full constructor takes, so visitIPC and wifiIPC are left null and
     * base-class fields are not copied.
     */
    public VisitedPlace(VisitedPlace from)
    {
        this(from.coord, from.confidence, from.placeId, from.manualId, from.detectedId, from.timestamp,
                from.interactionId, from.state);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        if (map != null)
        {
            super.initObjectFromMap(map);

            String statStr = (String) map.get(STATE);
            // State.valueOf throws IllegalArgumentException for a name that is not a State
            // constant; a missing key gives null.
            state = (statStr == null) ? null : State.valueOf(statStr);

            interactionId = (String) map.get(INTERACTION_ID);

            // A missing timestamp reads as 0.
            timestamp = MapConversionUtils.getLong(map, TIMESTAMP, 0L);

            String confStr = (String) map.get(CONFIDENCE);
            confidence = (confStr == null) ? null : VisitedPlaceConfidence.valueOf(confStr);

            // The coordinate is stored as a nested map and rebuilt into a fresh Coord; no key
            // means null.
            @SuppressWarnings("unchecked")
            final Map<String, Object> coordMap = (Map<String, Object>) map.get(COORD);
            if (coordMap != null)
            {
                coord = new Coord();
                coord.initObjectFromMap(coordMap);
            }
            else
            {
                coord = null;
            }

            @SuppressWarnings("unchecked")
            final Map<String, Object> placeIdMap = (Map<String, Object>) map.get(PLACE_ID);
            // The place id gets the same nested-map handling.
            if (placeIdMap != null)
            {
            	placeId = new PlaceID();
            	placeId.initObjectFromMap(placeIdMap);
            }
            else
            {
            	placeId = null;
            }
            
            detectedId = (String) map.get(DETECTED_ID);
            manualId = (String) map.get(MANUAL_ID);
            
            // IPC values are read by name, with null as the default when the key is missing.
            visitIPC = MapConversionUtils.getEnumOrDefault(map,VISIT_IPC, null, IPC.class);
            wifiIPC = MapConversionUtils.getEnumOrDefault(map,WIFI_IPC, null, IPC.class);
                    
        }
    }
    
    @Override
    public Map<String, Object> objectToMap()
    {
        // Starts from the base class map so its fields travel with the visit.
        Map<String, Object> map = super.objectToMap();
        if (coord != null)
        {
            map.put(COORD, coord.objectToMap());
        }
        if (placeId != null)
        {
        	Map<String, Object> placeIdMap = placeId.objectToMap();
			map.put(PLACE_ID, placeIdMap);
        }
        if (confidence != null)
        {
	        map.put(CONFIDENCE, confidence.name());
        }
        map.put(TIMESTAMP, timestamp);
        // Written even when null, unlike the other optional fields, so the key is always present.
        map.put(INTERACTION_ID, interactionId);
        if (state != null){
        	map.put(STATE, state.name());
        }
        if (detectedId!=null)
        {
        	map.put(DETECTED_ID, detectedId);
        }
        if (manualId != null)
        {
        	map.put(MANUAL_ID, manualId);
        }
        
        if (visitIPC != null)
        {
        	map.put(VISIT_IPC, visitIPC.name());
        }

        if (wifiIPC != null)
        {
        	map.put(WIFI_IPC, wifiIPC.name());
        }
        
        return map;
    }

    public State getState()
    {
        return state;
    }

    public String getInteractionId()
    {
        return interactionId;
    }

    public void setInteractionId(String interactionId)
    {
        this.interactionId = interactionId;
    }

    public Coord getLocation()
    {
        return coord;
    }

    public VisitedPlaceConfidence getConfidence()
    {
        return confidence;
    }

    public PlaceID getPlaceId()
    {
        return placeId;
    }

    public void setPlaceId(PlaceID placeId)
    {
        this.placeId = placeId;
    }

    public long getTimeStamp()
    {
        return timestamp;
    }

    public void setTimeStamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public int hashCode()
    {
        // Only placeId feeds the hash, to match equals; a null place id gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // Uses exact class comparison, so a VisitedPlace never equals an instance of a subclass
        // even with the same place id.
        if (getClass() != obj.getClass()) return false;
        VisitedPlace other = (VisitedPlace) obj;
        // Two visits with null place ids are equal.
        if (placeId == null)
        {
            if (other.placeId != null) return false;
        }
        else if (!placeId.equals(other.placeId)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "VisitedPlace{" +
                "coord=" + (coord != null ? coord : "null") +
                ", confidence=" + (confidence != null ? confidence.name() : "null") +
                ", placeId=" + (placeId != null ? placeId : "null") +
                ", timestamp=" + timestamp +
                ", interactionId='" + (interactionId != null ? interactionId : "null") + '\'' +
                ", state=" + (state != null ? state.name() : "null") +
                ", detectedId=" + (detectedId != null ? detectedId : "null") +
                ", manualId=" + (manualId != null ? manualId : "null") +
                '}';
    }

    /**
     * Leaves the place id, manual and detected ids, interaction id and IPC values untouched.
     */
    public void updateState(Coord c, VisitedPlaceConfidence conf, long t, State s)
    {
        this.coord = c;
        this.confidence = conf;
        this.timestamp = t;
        this.state = s;
    }

    public String getManualPlaceId()
    {
        return manualId;
    }

    public String getDetectedPlaceId()
    {
        return detectedId;
    }

    public void setVisitIPC(IPC ipc) {
    	this.visitIPC = ipc;
    }
    
    public IPC getVisitIPC()
    {
    	return visitIPC;
    }

    public void setWifiIPC(IPC ipc) {
    	this.wifiIPC = ipc;
    }
    
    public IPC getWifiIPC()
    {
    	return wifiIPC;
    }

	public Coord getCoord() {
		return coord;
	}
	
	public void setCoord(Coord coord) {
		this.coord = coord;
	}

}
