/*
 * Serves reverse-geocode lookups by passing each coordinate to an IReverseGeocodeModule. Whatever
 * comes back is handed to an IApiUsageUtil audit before being returned. The two collaborators come
 * either from the ClassFactory or from the caller.
 */
package com.intel.wearable.platform.timeiq.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reversegeocode.IReverseGeocode;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

public class ReverseGeocode implements IReverseGeocode{
	
	public static final String TAG 			= "TSO " + ReverseGeocode.class.getSimpleName(); 
	public static final String RGC_URL    = HttpProviderSettings.m_TSOCloudRGCURL;
	
	private final IReverseGeocodeModule reverseGeocodeModule;
	private final IApiUsageUtil apiUsageUtil;
	
	public ReverseGeocode(){
		this(ClassFactory.getInstance());
	}

	public ReverseGeocode(ClassFactory classFactory) {
		this(classFactory.resolve(IReverseGeocodeModule.class), classFactory.resolve(IApiUsageUtil.class));
	}
	
	/**
	 * Both collaborators are required. A null for either one fails construction with
	 * IllegalStateException, and that includes a null resolved by the factory-based constructors.
	 */
	public ReverseGeocode(IReverseGeocodeModule reverseGeocodeModule, IApiUsageUtil apiUsageUtil){
		if (reverseGeocodeModule == null || apiUsageUtil == null){
			throw new IllegalStateException();
		}
		this.reverseGeocodeModule = reverseGeocodeModule;
		this.apiUsageUtil = apiUsageUtil;
	}
	
	@Override
	public ResultData<RGCResult> getRGC(TSOCoordinate location) {
		ResultData<RGCResult> resultData =  reverseGeocodeModule.getRGC(location);
		// The audit runs before the return and receives the module's result unchanged, which can
		// be null when ReverseGeocodeModule gives up on a lookup.
		apiUsageUtil.sendAudit(resultData);
		return resultData;
	}
}
