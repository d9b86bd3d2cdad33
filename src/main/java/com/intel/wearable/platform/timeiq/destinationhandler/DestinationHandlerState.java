/*
 * Stores the destination handler's persisted state on top of the ATSOBaseDBObject base: the
 * current destination, the time of the last change, the current and preferred MotType, and a
 * wait-after-drive-stop flag. equals, hashCode and both map conversions call the base class first
 * and then add these fields, so base fields also take part in comparison and persistence. The
 * nested destination goes through DestinationData's own map conversion, and the two MotType fields
 * are stored by enum name.
 */
package com.intel.wearable.platform.timeiq.destinationhandler;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * <p/>
 * state object for destination handler
 */
public class DestinationHandlerState extends ATSOBaseDBObject {

    /**
     * the destination data
     */
    private DestinationData currentDestinationData;
    /**
     * the time of last change
     */
    private long changeTimeStamp;
    /**
     * current mot
     */
    private MotType currentMot;
    /**
     * preferred transport type
     */
    private MotType preferredTransportType;
    /**
     * whether to wait after drive stop
     */
    private boolean waitAfterDriveStop;


    public DestinationHandlerState() {
    }

    /**
     * Sets only the destination and the timestamp. Both MotType fields stay null and the flag
     * stays false until their setters run.
     */
    public DestinationHandlerState(DestinationData currentDestinationData, long changeTimestamp) {
        this.currentDestinationData = currentDestinationData;
        this.changeTimeStamp = changeTimestamp;
    }

    public boolean isWaitAfterDriveStop() {
        return waitAfterDriveStop;
    }

    public void setWaitAfterDriveStop(boolean waitAfterDriveStop) {
        this.waitAfterDriveStop = waitAfterDriveStop;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DestinationHandlerState{");
        sb.append("currentDestinationData=").append(currentDestinationData);
        sb.append(", changeTimeStamp=").append(changeTimeStamp);
        sb.append(", currentMot=").append(currentMot);
        sb.append(", waitAfterDriveStop=").append(waitAfterDriveStop);
        sb.append(", preferredTransportType=").append(preferredTransportType);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals must also succeed, so base-class fields have to match before these fields
        // are compared. The MotType values compare by identity as enums.
        if (obj instanceof DestinationHandlerState && super.equals(obj)) {
            DestinationHandlerState that = (DestinationHandlerState) obj;
            return changeTimeStamp == that.changeTimeStamp && waitAfterDriveStop == that.waitAfterDriveStop &&
                    (currentDestinationData != null ? currentDestinationData.equals(that.currentDestinationData) : that.currentDestinationData == null)
                    && currentMot == that.currentMot
                    && preferredTransportType == that.preferredTransportType;

        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (currentDestinationData != null ? currentDestinationData.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves, as
        // Long.hashCode does. For example, 2^32 + 5 becomes (2^32 + 5) ^ 1, and its low 32 bits
        // give 4.
        result = 31 * result + (int) (changeTimeStamp ^ (changeTimeStamp >>> 32));
        result = 31 * result + (currentMot != null ? currentMot.hashCode() : 0);
        result = 31 * result + (waitAfterDriveStop ? 1 : 0);
        result = 31 * result + (preferredTransportType != null ? preferredTransportType.hashCode() : 0);
        return result;
    }

    public MotType getPreferredTransportType() {
        return preferredTransportType;
    }

    public void setPreferredTransportType(MotType preferredTransportType) {
        this.preferredTransportType = preferredTransportType;
    }

    public MotType getCurrentMot() {
        return currentMot;
    }

    public DestinationData getCurrentDestinationData() {
        return currentDestinationData;
    }

    public void setCurrentDestinationData(DestinationData currentDestinationData) {
        this.currentDestinationData = currentDestinationData;
    }

    public long getChangeTimeStamp() {
        return changeTimeStamp;
    }

    public void setChangeTimeStamp(long changeTimeStamp) {
        this.changeTimeStamp = changeTimeStamp;
    }

    public void setCurrentMot(MotType currentMot) {
        this.currentMot = currentMot;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Base fields are read first from the same map, which carries both the base keys and the
        // keys read below.
        super.initObjectFromMap(map);

        Map<String, Object> currentDestinationDataMap = (Map<String, Object>) map.get("currentDestinationData");
        if (currentDestinationDataMap != null) {
            DestinationData destinationData = new DestinationData();
            // Builds a fresh DestinationData rather than updating the existing one. When the key
            // is absent, the current destination is kept.
            destinationData.initObjectFromMap(currentDestinationDataMap);
            this.currentDestinationData = destinationData;
        }
        // Any Number subclass is accepted and converted with longValue, so an Integer or Double
        // under this key also loads. A Double is truncated toward zero.
        Number changeTimeStamp = (Number) map.get("changeTimeStamp");
        if (changeTimeStamp != null) {
            this.changeTimeStamp = changeTimeStamp.longValue();
        }

        String currentMot = (String) map.get("currentMot");
        if (currentMot != null) {
            // valueOf throws IllegalArgumentException for a name that is not a MotType constant,
            // and the same holds for preferredTransportType below.
            this.currentMot = MotType.valueOf(currentMot);
        }

        this.waitAfterDriveStop = (Boolean) map.get("waitAfterDriveStop");

        String preferredTransportType = (String) map.get("preferredTransportType");
        if (preferredTransportType != null) {
            this.preferredTransportType = MotType.valueOf(preferredTransportType);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        // Starts from the base class's map, so one map carries both base and subclass fields.
        Map<String, Object> ret = super.objectToMap();

        if (currentDestinationData != null) {
            ret.put("currentDestinationData", currentDestinationData.objectToMap());
        }
        // The timestamp and the flag are primitives and are always written, so every map from this
        // method carries both keys. The nullable fields are left out when null.
        ret.put("changeTimeStamp", changeTimeStamp);
        if (currentMot != null) {
            ret.put("currentMot", currentMot.name());
        }
        ret.put("waitAfterDriveStop", waitAfterDriveStop);
        if (preferredTransportType != null) {
            ret.put("preferredTransportType", preferredTransportType.name());
        }

        return ret;
    }
}
