/*
 * Fetches the user's device data from the server. It builds a TSOUserIdRequest, sends it through
 * the injected HTTP provider to the user-device-info URL and returns the typed response, or null
 * if the call fails. The logger and provider come from the ClassFactory by default, or can be
 * passed in directly.
 */
package com.intel.wearable.platform.timeiq.common.network.userid;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;
import com.intel.wearable.platform.timeiq.protocol.response.TSOUserDeviceDataResponse;

public class DeviceDataFromServer implements IDeviceDataFromServer {

    private static final String TAG = "DeviceDataFromServer";
    private final ITSOLogger mLogger;
    private final IHttpProvider mHttpProvider;


    public DeviceDataFromServer(){
        // Resolves both dependencies from the process-wide ClassFactory singleton.
        this(ClassFactory.getInstance());
    }

    public DeviceDataFromServer(ClassFactory factory){
        this(  factory.resolve(ITSOLogger.class),
                factory.resolve(IHttpProvider.class)
        );
    }

    public DeviceDataFromServer(ITSOLogger logger, IHttpProvider httpProvider) {
        this.mLogger = logger;
        this.mHttpProvider = httpProvider;
    }


    @Override
    public   TSOUserDeviceDataResponse getUserDeviceDataFromServer() {
        // Stays null whenever the request throws, yields no result or reports failure, so callers
        // must handle null.
        TSOUserDeviceDataResponse tsoResponse = null;
        TSOUserIdRequest tsoRequest = new TSOUserIdRequest();

        //send http request
        ResultData resultData = null;
        // Any exception from the provider is logged here and swallowed; it never reaches the
        // caller.
        try {
            resultData = mHttpProvider.sendAndReceive(tsoRequest, TSOUserDeviceDataResponse.class, HttpProviderSettings.m_TSOUserDeviceInfoURL);
        } catch (Exception e) {
            mLogger.e(TAG, "getUserDeviceDataFromServer sendAndReceive failed", e);
        }

        if (resultData != null && resultData.isSuccess()) {
            Object data = resultData.getData();
            // The cast relies on TSOUserDeviceDataResponse having been passed as the expected
            // response class in the call above.
            tsoResponse = (TSOUserDeviceDataResponse)data;
            mLogger.d(TAG, "getUserDeviceDataFromServer: " + resultData.toString() + " DeviceModel: " + tsoResponse.getDeviceModel());
        }



        return tsoResponse;
    }


}
