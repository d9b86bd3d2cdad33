/*
 * An AHttpProvider whose public sendAndReceive overloads, after calling the superclass version and
 * discarding its result, return the ResultData last given to setResultData, or null before any is
 * given. It reports no network and no logged-in user, ignores credentials and returns null from
 * the send implementations, but supplies a fixed set of JSON request headers.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.network.http.AHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.HttpResDataObj;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpProviderStub extends AHttpProvider {

    /**
     * Shared by all three overloads and returned as is, so every call gets the same object until
     * it is replaced.
     */
    private ResultData<?> resultData = null;

    public void setResultData(ResultData<?> resultData) {
        this.resultData = resultData;
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type responseType, String url) {
        super.sendAndReceive(request, responseType, url);
        // Unchecked cast: with generics erased it never fails here, so a ResultData holding the
        // wrong payload type only fails once the caller reads the data as T.
        return (ResultData<T>) resultData;
    }

    @Override
    public <T> ResultData<T> sendAndReceive(Object request, Type responseType, String url, int connectionTimeMilli, int readTimeOutMilli) {
        super.sendAndReceive(request, responseType, url,connectionTimeMilli,readTimeOutMilli);
        return (ResultData<T>) resultData;
    }

    @Override
    public <T> ResultData<T> sendAndReceive(InputStream request, Type responseType, String url) {
        super.sendAndReceive(request, responseType, url);
        return (ResultData<T>) resultData;
    }

    @Override
    protected void unsetCredentials() {

    }

    @Override
    protected boolean isNetworkConnected() {
        return false;
    }

    @Override
    protected boolean isUserLoggedIn() {
        return false;
    }


    @Override
    public void setNetworkCredentials(Object credentials) {

    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        // A new map on each call, holding JSON content-type and accept headers plus fixed os-type
        // and app-version values.
        HashMap<String,String> result = new HashMap<>();
        result.put("Content-Type", "application/json; charset=utf-8");
        result.put("Accept", "application/json");
        result.put("os-type","ANDROID");
        result.put("app-version","0.1");
        return result;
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
