package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Synchronous HTTP transport. Each sendAndReceive returns its outcome directly as ResultData, so
 * the result is available when the call returns. ServerConnectionMonitor treats isSuccess on that
 * result as meaning the server is reachable. Listeners are notified about transferred data, which
 * may include several replies for one request. Debug settings come from an IUserPrefs provider,
 * such as the slow-network keys in HttpSettingsPrefs.
 */
public interface IHttpProvider {
	/**
	 * a way to set credentials and other other data needed by networking services
	 * @param inCredentialData - should hold authentication/credential information of http requests.
	 */
    void setNetworkCredentials(Object inCredentialData);

    /**
     * usually serialized to JSon request object using default timeout values
     * @param requestObject - request object
     * @param responseType - the java.reflect type.
     * @param server - target server endpoint.
     * @param <T> - return type
     * @return - response object.
     */
    <T> ResultData<T> sendAndReceive(Object requestObject, Type responseType, String server);
    /**
     * usually serialized to JSon request object using certain timeout values
     * @param requestObject - request object
     * @param responseType - the java.reflect type.
     * @param server - target server endpoint.
     * @param urlConnectionTimeout - Connection timeout
     * @param urlReadTimeout - read timeout
     * @param <T> - return type
     * @return - response object.
     */
    <T> ResultData<T> sendAndReceive(Object requestObject, Type responseType, String server, int urlConnectionTimeout, int urlReadTimeout);

    /**
     * usually accepts binary json of String typed request.
     * @param requestObject - request object (binary json of String typed request)
     * @param responseType - the java.reflect type.
     * @param server - target server endpoint.
     * @param <T> - return type
     * @return - response object.
     */
	<T> ResultData<T> sendAndReceive(InputStream requestObject, Type responseType, String server);

    /**
     * setup debug settings
     * @param settingsProvider settings provider which will hold debug settings
     */
    void setupDebugSettings(IUserPrefs settingsProvider);

    /**
     * add listener for data that was sent / received, sent and returned is not a one by one relation since sometimes data is sent and multiple replies are received,
     * binary transfer might be multiple
     * @param dataListener - listener for data that was sent / received
     */
	void registerListener(IHttpSentDataListener dataListener);

    /**
     * removed listener
     * @param dataListener - listener to remove
     */
	void unRegisterListener(IHttpSentDataListener dataListener);

}
