package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combined Slave DB sync response <br>
 * One API is used to sync all entities, so the map is keyed by the entity type and its values
 * contain the serialized entity objects that were modified\found for that type.
 */
public class TSOSlaveDBSyncResponse extends TSORetCodeResponse {

	/**
	 * One entry per entity type. Each value holds the serialized objects for that type.
	 */
	private static final String RESPONSE_OBJECTS = "responseObjects";
	private Map<DaoType, Collection<String>> responseObjects;

	/**
	 * @return the serialized objects of each entity type
	 */
	public Map<DaoType, Collection<String>> getResponseObjects() {
		return responseObjects;
	}

	public void setResponseObjects(Map<DaoType, Collection<String>> responseObjects) {
		this.responseObjects = responseObjects;
	}    

    @SuppressWarnings("unchecked")
	@Override
    public void initObjectFromMap(Map<String,Object> map) {
        if(map != null){
        	// retCode is read by the superclass first. If it is missing, retCode keeps its current
        	// value.
        	super.initObjectFromMap(map);
        	// In the incoming map, types are keyed by name and each value is a list of strings.
        	Map<String, List<String>> tempMap = (Map<String, List<String>>) map.get(RESPONSE_OBJECTS);
        	// If "responseObjects" is absent, the field keeps its previous value.
        	if(tempMap != null){
        		this.responseObjects = new HashMap<DaoType, Collection<String>>();
        		for( String daoType : tempMap.keySet()){
        			List<String> ret = tempMap.get(daoType);
        			// An unknown type name makes DaoType.valueOf throw. The lists are stored as
        			// received, not copied.
        			this.responseObjects.put(DaoType.valueOf(daoType), ret);
        		}
        	}
        }
    }
    
    

    @Override
    public Map<String,Object> objectToMap() {
    	Map<String,Object> map = super.objectToMap();

    	if(this.responseObjects != null) {
    		// Left out when null. Otherwise the map is put as held, alongside the retCode entry
    		// from the superclass.
    		map.put(RESPONSE_OBJECTS, this.responseObjects);
    	}
    	return map;
    }


	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("TSOSlaveDBSyncResponse");
		buf.append('{');
		// Nests the superclass output, giving two levels of braces.
		buf.append(super.toString());
        buf.append(", responseObjects=").append(this.responseObjects);
		buf.append('}');
		return buf.toString();
	}
    
}
