package com.intel.wearable.platform.timeiq.common.network.push;

/**
 * Entry point for starting push handling and pulling messages from the cloud.
 */
public interface IPushManager {

	/**
	 * Pulls push messages from cloud
	 */
	void pullPushMsgFromServer();

	/**
	 * initialize push messages from cloud
	 */
	void init();

}
