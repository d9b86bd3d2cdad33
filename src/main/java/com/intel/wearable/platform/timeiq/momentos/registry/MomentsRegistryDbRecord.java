/*
 * Database record that wraps one RegisteredMoment under the "data" key on top of the base object's
 * own fields, such as its object id. The registry builds one with a new id when registering and
 * one with the existing id when deleting.
 */
package com.intel.wearable.platform.timeiq.momentos.registry;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class MomentsRegistryDbRecord extends ATSOBaseDBObject {

    private static final String DATA = "data";
    private RegisteredMoment data;

    public MomentsRegistryDbRecord() {
        super();
    }

    public MomentsRegistryDbRecord(RegisteredMoment data) {
        super();
        this.data = data;
    }

    /**
     * Used for deletion, so the record targets the stored object id instead of getting a new one.
     */
    public MomentsRegistryDbRecord(RegisteredMoment data, String id) {
        super(id);
        this.data = data;
    }

    public RegisteredMoment getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Equality also requires the base object's fields to match, so two records with equal data
        // but different ids are not equal.
        if (!super.equals(o)) {
            return false;
        }

        MomentsRegistryDbRecord that = (MomentsRegistryDbRecord) o;

        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InterestsRegistryDbObject{" + "data=" + data + "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> payload = super.objectToMap();
        // Data must be set before serializing; a record built by the no-argument constructor and
        // never initialized has null data and throws here.
        payload.put(DATA, data.objectToMap());
        return payload;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> jsonPayloadMap) {
        // A null map leaves the record unchanged rather than clearing it.
        if (jsonPayloadMap != null) {
            super.initObjectFromMap(jsonPayloadMap);
            data = MapConversionUtils.getIMappable(jsonPayloadMap, DATA, RegisteredMoment.class);
        }
    }
}
