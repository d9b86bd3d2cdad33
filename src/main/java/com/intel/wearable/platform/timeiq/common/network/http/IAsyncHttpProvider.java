/*
 * Sends an AsyncHttpRequest and reports its response through the IAsyncHttpCallBack passed with
 * it.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.common.network.http.dataobject.AsyncHttpRequest;

public interface IAsyncHttpProvider{

    public void send(final AsyncHttpRequest httpRequest, IAsyncHttpCallBack httpCallBack);
}
