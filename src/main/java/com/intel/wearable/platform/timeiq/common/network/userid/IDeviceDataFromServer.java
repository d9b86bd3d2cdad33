/*
 * Contract for fetching the user's device data response from the server.
 */
package com.intel.wearable.platform.timeiq.common.network.userid;

import com.intel.wearable.platform.timeiq.protocol.response.TSOUserDeviceDataResponse;

public interface IDeviceDataFromServer {
     TSOUserDeviceDataResponse getUserDeviceDataFromServer();

}
