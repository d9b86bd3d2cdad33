package com.intel.wearable.platform.timeiq.common.network.http;

/**
 * Preference key names for debug options that simulate a slow network.
 */
public final class HttpSettingsPrefs {

	/** 
	 * <h1>HTTP simulate slow network setting</h1>
	 * <br>
	 * <b>In order to delay http requests by preset seconds this key should be set to true in preferences</b><br>
	 *<br>
	 */
	public static final String HTTP_DEBUG_SIMULATE_SLOW_NETWORK   = "HttpDebug.SimulateSlowNetwork";
	
    /** 
     * <h1>HTTP key to define amount of seconds to delay http calls</h1>
     * <br>
     * <b>In order to define amount of seconds to delay http calls</b><br>
     *<br>
     */
	public static final String HTTP_DEBUG_SLOW_NETWORK_DELAY    = "HttpDebug.SlowNetworkDelay";
	
	
}
