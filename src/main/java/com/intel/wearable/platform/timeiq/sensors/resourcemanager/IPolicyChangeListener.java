/*
 * Callback contract for objects told when the sensor policy changes or when location sampling is
 * switched on or off.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

public interface IPolicyChangeListener {

	void onPolicyChange(PolicyChangeInfo changeInfo);

	void onLocationSampleChange(boolean sampleEnabled);
	

}
