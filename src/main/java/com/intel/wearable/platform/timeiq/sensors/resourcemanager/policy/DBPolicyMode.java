/*
 * Holds the current PolicyMode and the time it was set as a storable object, and is the state type
 * persisted by DBPolicyPersistence. Both constructors build it with the fixed id OBJECT_ID. It
 * serializes to a map of the mode name and timestamp and parses that map back with
 * PolicyMode.valueOf.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.places.modules.persistence.ITSOPersistentObject;

import java.util.HashMap;
import java.util.Map;

public class DBPolicyMode extends ATSOBaseDBObject implements ITSOPersistentObject {
    /**
     * Both constructors pass this to the base constructor, so every instance carries this id.
     */
    public static final String OBJECT_ID = "-1";

    private static final String POLICY_MODE_FIELD_NAME = "m_policyMode";
    private static final String POLICY_MODE_TIMESTAMP = "m_timeStamp";

    private PolicyMode m_policyMode;
    private long m_timeStamp;

    public DBPolicyMode(){
        super(OBJECT_ID);
    }

    public DBPolicyMode(PolicyMode policyMode, long timeStamp){
        super(OBJECT_ID);
        this.m_policyMode = policyMode;
        this.m_timeStamp = timeStamp;
    }

    public PolicyMode getPolicyMode() {
        return m_policyMode;
    }

    @Override
    public long getSnapshotTime() {
        return m_timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        // Base-class equality must also hold before the fields are compared.
        if (!super.equals(o))
            return false;

        DBPolicyMode that = (DBPolicyMode) o;

        return m_timeStamp == that.m_timeStamp && m_policyMode == that.m_policyMode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The timestamp is left out, so equal objects still hash alike, and objects differing only
        // in time share a hash.
        result = 31 * result + (m_policyMode != null ? m_policyMode.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map == null)
            return;
        // A missing or unknown mode name makes valueOf throw rather than leave the field null.
        this.m_policyMode = PolicyMode.valueOf((String)map.get(POLICY_MODE_FIELD_NAME));
        this.m_timeStamp = MapConversionUtils.getLong(map,POLICY_MODE_TIMESTAMP);

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // With no mode the map stays empty, so the timestamp is not written either.
        if (m_policyMode != null){
            map.put(POLICY_MODE_FIELD_NAME, m_policyMode.name());
            map.put(POLICY_MODE_TIMESTAMP ,m_timeStamp);
        }
        return map;
    }
}
