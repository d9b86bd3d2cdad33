/*
 * An AHttpProvider that never reaches the network: each public sendAndReceive overload calls the
 * superclass version, ignores what it returns, and reports SUCCESS with null data. The hooks
 * report no network and no logged-in user and supply no headers, the send implementations return
 * null, and the credential calls do nothing.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.network.http.AHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.HttpResDataObj;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpProviderNull extends AHttpProvider {

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type responseType, String url) {
        // Whatever the superclass returns is discarded; callers always get SUCCESS with null data,
        // so they must accept a successful result that carries no payload.
        super.sendAndReceive(request, responseType, url);
        return new ResultData<>(ResultCode.SUCCESS,null);
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type responseType, String url, int connectionTimeMilli, int readTimeOutMilli) {
        super.sendAndReceive(request, responseType, url,connectionTimeMilli,readTimeOutMilli);
        return new ResultData<>(ResultCode.SUCCESS,null);

    }

    @Override
    public <T> ResultData<T> sendAndReceive(InputStream request, Type responseType, String url) {
        super.sendAndReceive(request, responseType, url);
        return new ResultData<>(ResultCode.SUCCESS,null);
    }

    @Override
    protected void unsetCredentials() {

    }

    @Override
    protected boolean isNetworkConnected() {
        // Reports no connection regardless of the real network state.
        return false;
    }

    @Override
    protected boolean isUserLoggedIn() {
        // Reports no logged-in user in every case.
        return false;
    }


    @Override
    public void setNetworkCredentials(Object credentials) {

    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        // A fresh empty map on each call, so adding to it does not affect later requests.
        return new HashMap<>();
    }

    @Override
    protected HttpResDataObj sendAndReceiveImpl(String url, Map<String, String> map, Object request, int connectionTimeMilli, int readTimeMilli) {
        return null;
    }

    @Override
    protected HttpResDataObj sendAndReceiveStreamImpl(InputStream request, Map<String, String> map, String url) {
        return null;
    }
}
