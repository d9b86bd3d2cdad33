/*
 * Carries the result of a places sync read, a list of JSON strings plus a DBResponse status, and
 * converts itself to and from a String-keyed map under the keys "jsonObjects" and "dbResponse".
 * objectToMap writes the list as it is and the DBResponse as its own nested map, and
 * initObjectFromMap reads both back from that shape. equals and hashCode cover both fields and
 * treat null as a value.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOPlacesGetSyncResponse implements IMappable {

    public static final String DB_RESPONSE_FIELD = "dbResponse";
    public static final String JSON_OBJECTS_FIELD = "jsonObjects";

    private List<String> jsonObjects;
    private DBResponse dbResponse;

    public TSOPlacesGetSyncResponse() {
    }

    public TSOPlacesGetSyncResponse(final List<String> jsonObjects, final DBResponse dbResponse) {
        this.jsonObjects = jsonObjects;
        this.dbResponse = dbResponse;
    }

    /**
     * Leaves jsonObjects null, so objectToMap will omit the jsonObjects key for a response built
     * this way.
     */
    public TSOPlacesGetSyncResponse(final DBResponse dbResponse) {
        this.dbResponse = dbResponse;
    }    


    public List<String> getJsonObjects() {
        return jsonObjects;
    }

    public void setJsonObjects(List<String> jsonObjects) {
        this.jsonObjects = jsonObjects;
    }

    public DBResponse getDbResponse() {
        return dbResponse;
    }

    public void setDbResponse(DBResponse dbResponse) {
        this.dbResponse = dbResponse;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, using the usual multiply-by-31
        // scheme, with a null field counting as 0.
        int prime = 31;
        int result = 1;
        result = prime * result + ((dbResponse == null) ? 0 : dbResponse.hashCode());
        result = prime * result + ((jsonObjects == null) ? 0 : jsonObjects.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TSOPlacesGetSyncResponse other = (TSOPlacesGetSyncResponse) obj;
        if (dbResponse == null) {
            if (other.dbResponse != null) return false;
        } else if (!dbResponse.equals(other.dbResponse)) return false;
        if (jsonObjects == null) {
            if (other.jsonObjects != null) return false;
        } else if (!jsonObjects.equals(other.jsonObjects)) return false;
        return true;
    }

    @Override
    public void initObjectFromMap(Map<String,Object> map) {

        if (map != null) {
            // The cast is unchecked, so the element type is not verified here; a non-String
            // element only fails later, when it is read as a String.
            this.jsonObjects = (List<String>) map.get(JSON_OBJECTS_FIELD);
            // A new DBResponse is created for every non-null map, even one without the dbResponse
            // key. After decoding, dbResponse is therefore never null, while jsonObjects may be.
            this.dbResponse = new DBResponse();
            this.dbResponse.initObjectFromMap((Map<String, Object>) map.get(DB_RESPONSE_FIELD));
        }
    }

    @Override
    public Map<String,Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();

        // Null fields are left out rather than stored as null entries. The list is put into the
        // map by reference, not copied.
        if(jsonObjects != null) {
            map.put(JSON_OBJECTS_FIELD, jsonObjects);
        }
        if(dbResponse != null){
            map.put(DB_RESPONSE_FIELD, dbResponse.objectToMap());
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("TSOPlacesGetSyncResponse");
        buf.append('{');
        buf.append("jsonObjects=").append(this.jsonObjects);
        buf.append(", dbResponse=").append(this.dbResponse);
        buf.append('}');
        return buf.toString();
    }
}
