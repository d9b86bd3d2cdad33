/*
 * Describes a place as a name plus a TO/FROM/NA direction and converts it to and from a
 * string-keyed map through IMappable. Where builds its location list by calling initObjectFromMap
 * on fresh instances and flattens it back with objectToMap, so the key names here define the
 * nested map format Where uses. equals and hashCode cover both fields.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class LocationDescriptor  implements IMappable{
	private String locationName;
	private LocationDescriptorDirection locationDescriptorDirection;
	public LocationDescriptor() {
		super();
	}
	public LocationDescriptor(String locationName,LocationDescriptorDirection locationDescriptorDirection) {
		super();
		this.locationName = locationName;
		this.locationDescriptorDirection = locationDescriptorDirection;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public LocationDescriptorDirection getLocationDescriptorDirection() {
		return locationDescriptorDirection;
	}
	public void setLocationDescriptorDirection(LocationDescriptorDirection locationDescriptorDirection) {
		this.locationDescriptorDirection = locationDescriptorDirection;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields hash as 0; with both null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((locationDescriptorDirection == null) ? 0 : locationDescriptorDirection.hashCode());
		result = prime * result + ((locationName == null) ? 0 : locationName.hashCode());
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
		LocationDescriptor other = (LocationDescriptor) obj;
		if (locationDescriptorDirection != other.locationDescriptorDirection)
			return false;
		if (locationName == null) {
			if (other.locationName != null)
				return false;
		} else if (!locationName.equals(other.locationName))
			return false;
		return true;
	}
	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// A null map is ignored; a missing name key clears the name to null, but a missing
		// direction key keeps the current direction.
		if (data == null) return;
		locationName= (String) data.get("locationName");
		String locationDescriptorDirectionStr = (String) data.get("locationDescriptorDirection");
		if (locationDescriptorDirectionStr != null) {
			// An unknown name makes valueOf throw IllegalArgumentException, with locationName
			// already updated.
			locationDescriptorDirection = LocationDescriptorDirection.valueOf(locationDescriptorDirectionStr);
		}
		
	}
	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<String,Object>(); 
		map.put("locationName", locationName);
		// A null direction is left out, so reading this map back into an object keeps whatever
		// direction that object had.
		if (locationDescriptorDirection != null) {
			map.put("locationDescriptorDirection", locationDescriptorDirection.name());
		}
		return map;
	}

}
