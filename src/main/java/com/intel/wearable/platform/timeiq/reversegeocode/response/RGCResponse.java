/*
 * Holds the server's reverse-geocode answer, which is a list of RGCAddress entries plus a status
 * flag. It rebuilds itself from nested maps and lists and flattens itself back to them.
 * ReverseGeocodeModule reads the flag and the list to choose between success, no results and
 * server error.
 */
package com.intel.wearable.platform.timeiq.reversegeocode.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.reversegeocode.dataobjects.RGCAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGCResponse implements IMappable {

	private List<RGCAddress> address;
	/**
	 * Defaults to false, so a decoded body without an isStatusOkay entry counts as not okay.
	 */
	private boolean isStatusOkay;
	
	public RGCResponse() {
		super();
	}

	public List<RGCAddress> getAddress() {
		return address;
	}

	public void setAddress(List<RGCAddress> address) {
		this.address = address;
	}

	public boolean getIsStatusOkay() {
		return isStatusOkay;
	}

	public void setIsStatusOkay(boolean isStatusOkay) {
		this.isStatusOkay = isStatusOkay;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isStatusOkay ? 1231 : 1237);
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
		RGCResponse other = (RGCResponse) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (isStatusOkay != other.isStatusOkay)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RGCResponse [address=" + address + ", isStatusOkay="
				+ isStatusOkay + "]";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null)
		{
			// A missing flag keeps the current value; a non-Boolean value throws
			// ClassCastException.
			Boolean isStatusOk = (Boolean) map.get("isStatusOkay");
			if (isStatusOk != null)
			{
				this.isStatusOkay = isStatusOk;
			}
			// When present, the list replaces any earlier one wholesale, with each element decoded
			// by RGCAddress.initObjectFromMap. An empty list gives an empty, not null, address
			// list, which ReverseGeocodeModule still treats as no results.
			List<Map<String, Object>> addressList = (List<Map<String, Object>>) map.get("address");
			if (addressList != null)
			{
				this.address = new ArrayList<>();
				for (Map<String, Object> addressMap : addressList)
				{
					RGCAddress address = new RGCAddress();
					address.initObjectFromMap(addressMap);
					this.address.add(address);
				}
			}
		}

	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<>();
		// The flag is always written, while the address key appears only when the list is
		// non-null, matching how initObjectFromMap skips absent keys.
		map.put("isStatusOkay", this.isStatusOkay);
		if (this.address != null)
		{
			List<Map<String, Object>> addressAsList = new ArrayList<>();
			for (RGCAddress rgcAddress : this.address)
			{
				addressAsList.add(rgcAddress.objectToMap());
			}
			map.put("address", addressAsList);
		}
		return map;
	}

	
}
