/*
 * Carries one audit record of a place trigger decision: when the trigger was made, the user's
 * coordinate and mode of transport, whether they were in a VIP, and which place was chosen.
 * Records are filled through a constructor, the setters or initObjectFromMap, and are flattened
 * back with objectToMap. The two map methods share one set of string keys that must stay in step.
 * equals, hashCode and toString cover all eight fields, so two records match only when every field
 * matches.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;

import java.util.HashMap;
import java.util.Map;

public class HereTriggerDataAuditObj implements IMappable {

    // trigger data
    private long triggerCreationTime;

    // here data
    private TSOCoordinate currentUserLocation;
    private boolean isInVIP;
    private PlaceID chosenPlaceId;
    private String chosenPlaceName;
    private MotType currentUserMot;
    private String triggerId;
    /**
     * No constructor sets this, so it stays false until setIsPlaceDeleted or initObjectFromMap
     * changes it. It still takes part in equals, hashCode and the map.
     */
    private boolean isPlaceDeleted;

    /**
     * Fills every field except isPlaceDeleted, which keeps its default of false.
     */
    public HereTriggerDataAuditObj(long triggerCreationTime, TSOCoordinate currentUserLocation, boolean isInVIP, PlaceID chosenPlaceId, String chosenPlaceName, MotType currentUserMot, String triggerId) {
        this.triggerCreationTime = triggerCreationTime;
        this.currentUserLocation = currentUserLocation;
        this.isInVIP = isInVIP;
        this.chosenPlaceId = chosenPlaceId;
        this.chosenPlaceName = chosenPlaceName;
        this.currentUserMot = currentUserMot;
        this.triggerId = triggerId;
    }
    /**
     * Empty record, for initObjectFromMap to fill from a stored map.
     */
    public HereTriggerDataAuditObj() {}

    /**
     * Records only the location and time. A null position leaves the location null rather than
     * failing, and all other fields keep their defaults.
     */
    public HereTriggerDataAuditObj(TSOPosition tsoPosition, long time) {
        this.currentUserLocation = tsoPosition != null ? tsoPosition.getCoordinate() : null;
        this.triggerCreationTime = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HereTriggerDataAuditObj)) return false;

        HereTriggerDataAuditObj that = (HereTriggerDataAuditObj) o;

        if (triggerCreationTime != that.triggerCreationTime) return false;
        if (isInVIP != that.isInVIP) return false;
        if (currentUserLocation != null ? !currentUserLocation.equals(that.currentUserLocation) : that.currentUserLocation != null)
            return false;
        if (chosenPlaceId != null ? !chosenPlaceId.equals(that.chosenPlaceId) : that.chosenPlaceId != null)
            return false;
        if (chosenPlaceName != null ? !chosenPlaceName.equals(that.chosenPlaceName) : that.chosenPlaceName != null)
            return false;
        if (currentUserMot != that.currentUserMot) return false;
        if (triggerId != null ? !triggerId.equals(that.triggerId) : that.triggerId != null)
            return false;
        return isPlaceDeleted == that.isPlaceDeleted;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves; for a time of 2^32
        // + 5 the halves are 1 and 5, giving 4.
        int result = (int) (triggerCreationTime ^ (triggerCreationTime >>> 32));
        result = 31 * result + (currentUserLocation != null ? currentUserLocation.hashCode() : 0);
        result = 31 * result + (isInVIP ? 1 : 0);
        result = 31 * result + (chosenPlaceId != null ? chosenPlaceId.hashCode() : 0);
        result = 31 * result + (chosenPlaceName != null ? chosenPlaceName.hashCode() : 0);
        result = 31 * result + (currentUserMot != null ? currentUserMot.hashCode() : 0);
        result = 31 * result + (triggerId != null ? triggerId.hashCode() : 0);
        result = 31 * result + (isPlaceDeleted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HereTriggerDataAuditObj{" +
                "triggerCreationTime=" + triggerCreationTime +
                ", currentUserLocation=" + currentUserLocation +
                ", isInVIP=" + isInVIP +
                ", chosenPlaceId=" + chosenPlaceId +
                ", chosenPlaceName='" + chosenPlaceName + '\'' +
                ", currentUserMot=" + currentUserMot +
                ", triggerId='" + triggerId + '\'' +
                ", isPlaceDeleted=" + isPlaceDeleted +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {



        // Reading through Number lets a time stored as either Integer or Long work; a missing key
        // leaves the current time untouched.
        Number triggerCreationTimeNumber = (Number) map.get("triggerCreationTime");
        if (triggerCreationTimeNumber != null) {this.triggerCreationTime = triggerCreationTimeNumber.longValue();}
        // The Boolean wrapper lets an absent key keep the field's current value instead of failing
        // on unboxing null.
        Boolean isInVIPBoolean = (Boolean) map.get("isInVIP");
        if (isInVIPBoolean != null) {this.isInVIP = isInVIPBoolean;}
        // Nested objects are stored as their own maps and rebuilt by a fresh instance's
        // initObjectFromMap, mirroring objectToMap.
        Map coordinateMap = (Map) map.get("currentUserLocation");
        if (coordinateMap != null) {
            this.currentUserLocation = new TSOCoordinate();
            this.currentUserLocation.initObjectFromMap(coordinateMap);
        }
        Map chosenPlaceIdMap = (Map) map.get("chosenPlaceId");
        if (chosenPlaceIdMap != null) {
            this.chosenPlaceId = new PlaceID();
            this.chosenPlaceId.initObjectFromMap(chosenPlaceIdMap);
        }
        // Unlike the guarded fields, a missing name key, and likewise a missing trigger id key
        // below, overwrites the field with null.
        this.chosenPlaceName = (String) map.get("chosenPlaceName");
        String currentUserMotString = (String) map.get("currentUserMot");
        if (currentUserMotString != null) {
            // The mode is stored by enum name; a name that MotType does not define makes valueOf
            // throw IllegalArgumentException.
            this.currentUserMot=MotType.valueOf(currentUserMotString);
        }
        this.triggerId = (String) map.get("triggerId");
        Boolean isPlaceDeletedBoolean = (Boolean) map.get("isPlaceDeleted");
        if (isPlaceDeletedBoolean != null) {this.isPlaceDeleted = isPlaceDeletedBoolean;}
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The time and both flags are always written, as boxed values that initObjectFromMap reads
        // back.
        map.put("triggerCreationTime", triggerCreationTime);
        map.put("isInVIP", isInVIP);
        map.put("isPlaceDeleted", isPlaceDeleted);
        // Null objects are left out rather than stored as null, and initObjectFromMap treats an
        // absent key as nothing to restore.
        if (currentUserLocation != null) { map.put("currentUserLocation" , currentUserLocation.objectToMap());}
        if (chosenPlaceId != null) { map.put("chosenPlaceId" , chosenPlaceId.objectToMap());}
        if (chosenPlaceName != null) { map.put("chosenPlaceName" , chosenPlaceName);}
        if (currentUserMot != null) { map.put("currentUserMot" , currentUserMot.name());}
        if (triggerId != null) { map.put("triggerId" , triggerId);}

        return map;
    }

    public long getTriggerCreationTime() {
        return triggerCreationTime;
    }

    public void setTriggerCreationTime(long triggerCreationTime) {
        this.triggerCreationTime = triggerCreationTime;
    }

    public TSOCoordinate getCurrentUserLocation() {
        return currentUserLocation;
    }

    public void setCurrentUserLocation(TSOCoordinate currentUserLocation) {
        this.currentUserLocation = currentUserLocation;
    }

    public boolean isInVIP() {
        return isInVIP;
    }

    public void setIsInVIP(boolean isInVIP) {
        this.isInVIP = isInVIP;
    }

    public boolean isPlaceDeleted() {
        return isPlaceDeleted;
    }

    public void setIsPlaceDeleted(boolean isPlaceDeleted) {
        this.isPlaceDeleted = isPlaceDeleted;
    }

    public PlaceID getChosenPlaceId() {
        return chosenPlaceId;
    }

    public void setChosenPlaceId(PlaceID chosenPlaceId) {
        this.chosenPlaceId = chosenPlaceId;
    }

    public String getChosenPlaceName() {
        return chosenPlaceName;
    }

    public void setChosenPlaceName(String chosenPlaceName) {
        this.chosenPlaceName = chosenPlaceName;
    }

    public MotType getCurrentUserMot() {
        return currentUserMot;
    }

    public void setCurrentUserMot(MotType currentUserMot) {
        this.currentUserMot = currentUserMot;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }
}
