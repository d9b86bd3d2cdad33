/*
 * Runs blocking HTTP exchanges off the caller's thread: send logs the request, hands a task to a
 * cached thread pool and returns at once, and the task calls the injected IHttpProvider, wraps its
 * ResultData with the request id and payload in an AsyncHttpResponse and passes that to the
 * callback. The callback therefore runs on a pool thread, not the caller's. Responses to several
 * sends can arrive in any order; the request id is what ties a response to its request.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.IAsyncHttpCallBack;
import com.intel.wearable.platform.timeiq.common.network.http.IAsyncHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.AsyncHttpRequest;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.AsyncHttpResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpProvider implements IAsyncHttpProvider {
    private static final String TAG = "AsyncHttpProvider";
    private ExecutorService executorService;
    private IHttpProvider httpProvider;
    private ITSOLogger logger;

    public AsyncHttpProvider(IHttpProvider httpProvider, ITSOLogger logger) {
        // A cached pool starts a new thread whenever none is idle, so concurrent sends are not
        // queued behind one another.
        this.executorService = Executors.newCachedThreadPool();
        this.httpProvider = httpProvider;
        this.logger = logger;
    }

    public AsyncHttpProvider(){
        // Both collaborators are resolved once, at construction, so they must already be
        // registered with ClassFactory.
        this(ClassFactory.getInstance().resolve(IHttpProvider.class),
                ClassFactory.getInstance().resolve(ITSOLogger.class) );
    }

    @Override
    public void send(final AsyncHttpRequest request, final IAsyncHttpCallBack callBack) {
        // Runs on the caller's thread, so a null request throws here before anything is submitted.
        logger.d(TAG, "got async http request to url: " + request.getUrl() + " request: " + request.getRequestToSend());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultData res = httpProvider.sendAndReceive(request.getRequestToSend(), request.getResponseType(), request.getUrl());
                    AsyncHttpResponse asyncHttpResponse = new AsyncHttpResponse(request.getRequestId(), request.getRequestToSend(), res);
                    // A null callBack throws here, after the request has already been sent, and
                    // lands in the catch below.
                    logger.d(TAG, "got http response: " + res + " invoking call back: " + callBack.getClass().getSimpleName());
                    callBack.onHttpResponse(asyncHttpResponse);
                } catch (Exception e) {
                    // Exceptions from the provider or the callback are logged and dropped; when
                    // sendAndReceive throws, the callback is never called.
                    logger.e(TAG, "Runnable Exception:", e);
                }
            }
        });
    }



}
