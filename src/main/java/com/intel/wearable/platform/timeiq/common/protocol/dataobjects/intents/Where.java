/*
 * Holds an ordered list of LocationDescriptor entries and converts it to and from a map whose
 * whereLocations key holds a list of per-location maps. Each element is handed to
 * LocationDescriptor's own map methods, so the nested format is defined there. Equality and
 * hashing follow the list's, which compares elements in order.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Where  implements IMappable{
	private List<LocationDescriptor> whereLocations;

	public Where() {
		super();
	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes to that list show
	 * through.
	 */
	public Where(List<LocationDescriptor> whereLocations) {
		super();
		this.whereLocations = whereLocations;
	}

	public List<LocationDescriptor> getWhereLocations() {
		return whereLocations;
	}

	public void setWhereLocations(List<LocationDescriptor> whereLocations) {
		this.whereLocations = whereLocations;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((whereLocations == null) ? 0 : whereLocations.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Where other = (Where) obj;
		if (whereLocations == null) {
			if (other.whereLocations != null)
				return false;
		} else if (!whereLocations.equals(other.whereLocations))
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// Requires the map and its whereLocations list to be present; the field is replaced by a
		// new ArrayList with one descriptor per nested map in the same order, so two maps give two
		// descriptors.
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> locationsList = (List<Map<String, Object>>) data.get("whereLocations");
		whereLocations = new ArrayList<LocationDescriptor>();
		for (Map<String, Object> descrMap : locationsList) {
			LocationDescriptor locationDescriptor = new LocationDescriptor();
			locationDescriptor.initObjectFromMap(descrMap);
			whereLocations.add(locationDescriptor);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<String,Object>(); 
		List<Map<String, Object>> locationsList = new ArrayList<Map<String,Object>>();
		// Requires a non-null list; an empty list yields a map holding an empty list rather than
		// no key.
		for (LocationDescriptor descr : whereLocations) {
			Map<String, Object> singleLocationMap = descr.objectToMap();
			locationsList.add(singleLocationMap);
		}
		map.put("whereLocations", locationsList);
		return map;
	}

}
