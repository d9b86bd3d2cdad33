/*
 * Stands in for the network module with a fixed answer. setRGCDummyResult builds one RGCAddress
 * from its arguments and stores it as the result, and every getRGC call returns that stored result
 * as SUCCESS regardless of the coordinate passed in.
 */
package com.intel.wearable.platform.timeiq.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.reversegeocode.dataobjects.RGCAddress;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeocodeModuleDebug implements IReverseGeocodeModule{

	/**
	 * Null until setRGCDummyResult runs, so earlier lookups return SUCCESS with null data; each
	 * setter call replaces the previous single-address result.
	 */
	RGCResult result;
	
	public ReverseGeocodeModuleDebug(){
		super();
	}
	
	public void setRGCDummyResult(double latitude, double longitude, String address, String city, String country, String house,String street){
		List<RGCAddress> addresses = new ArrayList<>();
		RGCAddress addressObj = new RGCAddress();
		addressObj.setAddress(address);
		addressObj.setCity(city);
		addressObj.setCoordinate(new TSOCoordinate(latitude, longitude));
		addressObj.setCountry(country);
		addressObj.setHouse(house);
		addressObj.setStreet(street);
		addresses.add(addressObj);
		result = new RGCResult(addresses);
	}
	@Override
	public ResultData<RGCResult> getRGC(TSOCoordinate location) {
		return new ResultData<>(ResultCode.SUCCESS, result);
	}

}
