package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.lang.reflect.Type;
import java.util.concurrent.Future;

/**
 * Asynchronous counterpart to IHttpProvider. Callers receive a Future and obtain the ResultData by
 * calling get on it.
 */
public interface IHttpProviderWrapper {

    /**
     * same as alternative but will use default timeout values<br>
     *
     * @internal
     * @endinternal
     * @see IHttpProvider
     */
    <T> Future<ResultData<T>> sendAndReceive(Object requestObject, Type responseType, String server);

    /**
     * asynchronous form of IHttpProvider.sendAndReceive with timeouts
     *
     * @internal
     * @endinternal
     * @see IHttpProvider
     */
    <T> Future<ResultData<T>> sendAndReceive(Object requestObject, Type responseType, String server, int urlConnectionTimeout, int urlReadTimeout);


}
