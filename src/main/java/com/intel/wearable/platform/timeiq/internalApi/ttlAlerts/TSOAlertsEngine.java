package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

/**
 * Static Helper class for getting instance of {@link ITSOAlertsEngine}
 * 
 *
 */
public class TSOAlertsEngine {
	public final static String TAG = "TSO " + TSOAlertsEngine.class.getSimpleName();


	/**
	 * Getting application alerts engine shared instance
	 * 
	 * @return shared instance of {@link ITSOAlertsEngine}
     */
	public static ITSOAlertsEngine getInstance(){
        // Resolved through ClassFactory on every call, so it returns whatever the factory has
        // registered for ITSOAlertsEngine.
        return ClassFactory.getInstance().resolve(ITSOAlertsEngine.class);
	}

	
	
	
	


}
