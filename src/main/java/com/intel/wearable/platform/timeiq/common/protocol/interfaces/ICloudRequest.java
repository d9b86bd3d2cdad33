/*
 * Contract for a cloud request that carries a user id and a map of HTTP header values, both
 * settable after creation.
 */
package com.intel.wearable.platform.timeiq.common.protocol.interfaces;

import java.util.Map;

public interface ICloudRequest 
{
	String getUserId();
	void setUserId(String UserID);

	Map<String, String> getHttpHeader();
	
	void setHttpHeader(Map<String, String> httpHeader);
}
