/*
 * Audit record of one ETA request: start and end coordinates, departure time, mode of transport, a
 * prioritize flag, a user id, and the client timestamp held in the base class. Besides value
 * equality and a readable toString, it round-trips through a string-keyed map via objectToMap and
 * initObjectFromMap, nesting each coordinate as its own map. The two map methods use the same key
 * names, so renaming a key in one needs the same change in the other.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.TSOCoordinateDataObj;

import java.util.HashMap;
import java.util.Map;

public class ETARequestDataObj extends ARequestDataObj implements IMappable {

    private TSOCoordinateDataObj origin;
    private TSOCoordinateDataObj destination;
    private String departureTimeMS;//timestamp of departure
    private MotType motType;
    private Boolean prioritize;
    /**
     * There is no setter; userId is set only by the full constructor or by initObjectFromMap.
     */
    private String userId;

    public ETARequestDataObj(String clientTimestamp, TSOCoordinateDataObj origin, TSOCoordinateDataObj destination, String departureTimeMS, MotType motType, Boolean prioritize, String userId) {
        super(clientTimestamp);
        this.origin = origin;
        this.destination = destination;
        this.departureTimeMS = departureTimeMS;
        this.motType = motType;
        this.prioritize = prioritize;
        this.userId = userId;
    }


    /**
     * Leaves every field null, to be filled through initObjectFromMap or the setters.
     */
    public ETARequestDataObj(){

    }

    public TSOCoordinateDataObj getOrigin() {
        return origin;
    }

    public TSOCoordinateDataObj getDestination() {
        return destination;
    }

    public String getDepartureTimeMS() {
        return departureTimeMS;
    }

    public MotType getMotType() {
        return motType;
    }

    public Boolean getPrioritize() {
        return prioritize;
    }

    public void setOrigin(TSOCoordinateDataObj origin) {
        this.origin = origin;
    }

    public void setDestination(TSOCoordinateDataObj destination) {
        this.destination = destination;
    }

    public void setDepartureTimeMS(String departureTimeMS) {
        this.departureTimeMS = departureTimeMS;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public void setPrioritize(Boolean prioritize) {
        this.prioritize = prioritize;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The client timestamp from the base class is not part of this text, although equals and
        // hashCode use it.
        final StringBuilder sb = new StringBuilder("ETARequestDataObj{");
        sb.append("origin=").append(origin);
        sb.append(", destination=").append(destination);
        sb.append(", departureTimeMS='").append(departureTimeMS).append('\'');
        sb.append(", motType=").append(motType);
        sb.append(", prioritize=").append(prioritize);
        sb.append(", userId='").append(userId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Delegating to ARequestDataObj.equals adds the client timestamp to the comparison.
        if (!super.equals(o)) return false;

        ETARequestDataObj that = (ETARequestDataObj) o;

        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null)
            return false;
        if (departureTimeMS != null ? !departureTimeMS.equals(that.departureTimeMS) : that.departureTimeMS != null)
            return false;
        if (motType != that.motType) return false;
        if (prioritize != null ? !prioritize.equals(that.prioritize) : that.prioritize != null)
            return false;
        return !(userId != null ? !userId.equals(that.userId) : that.userId != null);

    }

    @Override
    public int hashCode() {
        // Starts from the base hash so the timestamp counts here just as it does in equals; each
        // null field contributes 0.
        int result = super.hashCode();
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (departureTimeMS != null ? departureTimeMS.hashCode() : 0);
        result = 31 * result + (motType != null ? motType.hashCode() : 0);
        result = 31 * result + (prioritize != null ? prioritize.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the object unchanged. An absent origin or destination key keeps the
        // current coordinate rather than clearing it, while the scalar fields are always
        // overwritten, with null when their key is missing.
        if(map!=null){
            // The cast is unchecked: a value that is not a Map fails here with ClassCastException.
            Map<String,Object> val = (Map<String,Object>)map.get("origin");
            if(val!=null){
                this.origin = new TSOCoordinateDataObj();
                origin.initObjectFromMap(val);
            }
            val = (Map<String,Object>)map.get("destination");
            if(val!=null){
                this.destination = new TSOCoordinateDataObj();
                destination.initObjectFromMap(val);
            }
            this.departureTimeMS = (String)map.get("departureTimeMS");
            // The key must hold an exact constant name: MotType.valueOf throws
            // NullPointerException when it is missing and IllegalArgumentException for an unknown
            // name, after the coordinates have already been set.
            this.motType = MotType.valueOf((String)map.get("motType"));
            this.prioritize = (Boolean)map.get("prioritize");
            this.setClientTimestamp((String)map.get("clientTimestamp"));
            this.userId = (String)map.get("userId");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        // Null coordinates are left out rather than stored as null, and initObjectFromMap treats
        // an absent key as nothing to read.
        if(origin!=null) {
            result.put("origin", origin.objectToMap());
        }
        if(destination!=null) {
            result.put("destination", destination.objectToMap());
        }
        result.put("departureTimeMS", departureTimeMS);
        // Stored by constant name so initObjectFromMap can restore it with valueOf; motType must
        // be non-null when this runs.
        result.put("motType", motType.name());
        result.put("prioritize", prioritize);
        result.put("clientTimestamp", this.getClientTimestamp());
        result.put("userId", userId);
        return result;
    }
}
