/*
 * Callback that receives the AsyncHttpResponse when an asynchronous HTTP request completes.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.common.network.http.dataobject.AsyncHttpResponse;

public interface IAsyncHttpCallBack{

    public void onHttpResponse(AsyncHttpResponse httpResponse);

}
