/*
 * Wraps a single DBResponse as the reply to a places write, and maps it to and from a String-keyed
 * map under "dbResponse", nesting the DBResponse's own map form. equals and hashCode depend only
 * on that field, so two replies with equal DBResponses are equal.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;

import java.util.HashMap;
import java.util.Map;

public class TSOPlacesWriteResponse implements IMappable {

	public static final String DB_RESPONSE_FIELD = "dbResponse";
	private DBResponse dbResponse;

    public TSOPlacesWriteResponse() {
    }
    
    public TSOPlacesWriteResponse(final DBResponse dbResponse) {
    	this.dbResponse = dbResponse;
    }

    public DBResponse getDbResponse() {
		return dbResponse;
	}

	public void setDbResponse(DBResponse dbResponse) {
		this.dbResponse = dbResponse;
	}

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((dbResponse == null) ? 0 : dbResponse.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TSOPlacesWriteResponse other = (TSOPlacesWriteResponse) obj;
        if (dbResponse == null) {
            if (other.dbResponse != null) return false;
        } else if (!dbResponse.equals(other.dbResponse)) return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String,Object> map) {

        if (map != null) {
            // A fresh DBResponse is built for every non-null map, even one without the dbResponse
            // key, so decoding always replaces any earlier value. A null map leaves the object as
            // it was.
            this.dbResponse = new DBResponse();
            this.dbResponse.initObjectFromMap((Map<String, Object>) map.get(DB_RESPONSE_FIELD));
        }
    }

    @Override
    public Map<String,Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        // A null dbResponse yields an empty map rather than a null entry.
        if(dbResponse != null){
            map.put(DB_RESPONSE_FIELD, dbResponse.objectToMap());
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("TSOPlacesWriteResponse");
        buf.append('{');
        buf.append("dbResponse=").append(this.dbResponse);
        buf.append('}');
        return buf.toString();
    }
}
