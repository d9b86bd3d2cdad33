/*
 * Runs each HTTP request from IHttpProvider on its own background thread and hands back a Future
 * for the result. A request is started only when a device state manager is present and reports the
 * network as available; otherwise the caller gets null instead of a Future. Exceptions thrown by
 * the provider are logged inside the task and show up as a null result in the Future, not as an
 * ExecutionException. Each request makes a fresh single-thread executor that is shut down right
 * after the task is submitted.
 */
package com.intel.wearable.platform.timeiq.places.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProviderWrapper;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpProviderWrapper implements IHttpProviderWrapper {
    private static final String TAG = HttpProviderWrapper.class.getSimpleName();
    private IHttpProvider m_httpProvider;
    private IDeviceStateManager m_deviceStateManager;

    /**
     * Resolves both collaborators from the global ClassFactory, so they must already be registered
     * when this object is built.
     */
    public HttpProviderWrapper() {
        this.m_httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
        this.m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
    }

    /**
     * Takes the collaborators directly, without the factory; with a null device state manager
     * every send returns null.
     */
    public HttpProviderWrapper(IHttpProvider httpProvider, IDeviceStateManager deviceStateManager) {
        this.m_httpProvider = httpProvider;
        this.m_deviceStateManager = deviceStateManager;
    }

    /**
     * A null return means no state manager or no network, not a failed request, so callers must
     * null-check before calling get.
     */
    @Override
    public <T> Future<ResultData<T>> sendAndReceive(Object requestObject, Type typeOfResponse, String url) {
        if (m_deviceStateManager != null && m_deviceStateManager.isNetworkAvailable()) {
            return sendRequestInThread(requestObject, typeOfResponse, url);
        }
        return null;
    }

    /**
     * Same as the three-argument form, with both timeouts passed to the provider unchanged.
     */
    @Override
    public <T> Future<ResultData<T>> sendAndReceive(final Object request, final Type typeOfResponse, final String url,
                                                    final int readTimeOut, final int connectionTimeOut) {
        if (m_deviceStateManager != null && m_deviceStateManager.isNetworkAvailable()) {
            return sendRequestInThread(request, typeOfResponse, url, readTimeOut, connectionTimeOut);
        }
        return null;
    }

    private <T> Future<ResultData<T>> sendRequestInThread(final Object requestObject, final Type typeOfResponse, final String url) {
        // The catch inside call means Future.get returns null on a send failure, so a null result
        // covers both a failed send and a provider that returned null.
        Callable<ResultData<T>> callable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {
                ResultData<T> response = null;
                try {
                    response = m_httpProvider.sendAndReceive(requestObject, typeOfResponse, url);
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Failed to send request over network", e);
                }
                return response;
            }
        };
        return doAfterSent(callable);
    }

    /**
     * Timeout variant of the task above; it follows the same null-on-failure rule.
     */
    private <T> Future<ResultData<T>> sendRequestInThread(final Object requestObject, final Type typeOfResponse, final String url, final int readTimeOut, final int connectionTimeOut) {
        Callable<ResultData<T>> callable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {
                ResultData<T> response = null;
                try {
                    response = m_httpProvider.sendAndReceive(requestObject, typeOfResponse, url, readTimeOut, connectionTimeOut);
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Failed to send request over network", e);
                }
                return response;
            }
        };
        return doAfterSent(callable);
    }

    /**
     * Same task pattern, but passes an InputStream to the provider instead of a request object.
     */
    private <T> Future<ResultData<T>> sendRequestInThread(final InputStream inputStream, final Type typeOf, final String url) {
        Callable<ResultData<T>> callable = new Callable<ResultData<T>>() {
            @Override
            public ResultData<T> call() throws Exception {
                ResultData<T> response = null;
                try {
                    response = m_httpProvider.sendAndReceive(inputStream, typeOf, url);
                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Failed to send request over network", e);
                }
                return response;
            }
        };
        return doAfterSent(callable);
    }

    /**
     * Calling shutdown right after submit does not cancel the queued task; the executor only
     * refuses new work and its thread ends once this one task finishes, so no thread is kept per
     * request. The Future is returned at once, before the request completes.
     */
    private <T> Future<ResultData<T>> doAfterSent(Callable<ResultData<T>> callable) {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Future<ResultData<T>> future = singleThreadExecutor.submit(callable);
        singleThreadExecutor.shutdown();
        return future;
    }

}
