/*
 * Sends JSON or raw-stream bodies by HTTP POST through HttpURLConnection and reports each exchange
 * to registered listeners. The sendAndReceiveImpl and sendAndReceiveStreamImpl overrides feed
 * httpPostData, which writes the body and reads the reply. It retries a 503 reply up to three
 * times by replaying the buffered body, then maps the status to a ResultCode inside an
 * HttpResDataObj. After the exchange, updateOnDataSent passes byte counts and the outcome to every
 * listener. The listener list is guarded by a static lock shared by all instances, so registration
 * and notification never overlap.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.network.http;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.AHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.HttpSentDataInfo;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpSentDataListener;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.HttpResDataObj;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlaceGetSyncRequest;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JavaHttpProvider extends AHttpProvider{
    /**
     * Being static, this one monitor serializes listener access across every JavaHttpProvider
     * instance, not just this one.
     */
    private static Object m_lock = new Object();   //lock for thread-safe

    /**
     * A Vector holds the listeners, but compound check-then-add and iteration still rely on
     * m_lock.
     */
    private List<IHttpSentDataListener> m_httpSentDataListeners;

    /**
     * Every POST sent by this class uses these fixed JSON headers, whatever header map the caller
     * passes in.
     */
    private Map<String,String> m_jsonHeaders;

    public JavaHttpProvider(ITSOLogger logger, IJSONUtils IJSONUtils,
                            IBuildPrefs buildPrefs, IDeviceStateManager deviceStateManager){
        
        // m_logger, m_JSONUtils, m_deviceStateManager and m_buildPrefs are fields inherited from
        // AHttpProvider.
        this.m_logger = logger;
        this.m_JSONUtils = IJSONUtils;
        this.m_deviceStateManager = deviceStateManager;
        


        m_httpSentDataListeners = new Vector<>();


        m_jsonHeaders = new HashMap<String,String>();
        m_jsonHeaders.put("Content-Type", "application/json; charset=utf-8");
        m_jsonHeaders.put("Accept", "application/json");
        m_jsonHeaders.put("os-type", "ANDROID");
        m_jsonHeaders.put("app-version","0.1");

        this.m_buildPrefs = buildPrefs;
    }

    /**
     * Resolves all dependencies from the process-wide ClassFactory instance.
     */
    public JavaHttpProvider() {
        this(ClassFactory.getInstance());
    }

    public JavaHttpProvider(ClassFactory classFactory) {

        this (
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IJSONUtils.class),
                classFactory.resolve(IBuildPrefs.class),
                classFactory.resolve(IDeviceStateManager.class)
        );

    }

    /**
     * Reads both timeouts from build prefs on every call and allows three retries with no extra
     * data for listeners.
     */
    private HttpResDataObj httpPostData(String urlString, InputStream is, Map<String, String> headers) {
        int dataRetrievalTimeout = m_buildPrefs.getInt("INT_DATA_RETRIEVAL_TIMEOUT");
        int connectionTimeout = m_buildPrefs.getInt("INT_CONNECTION_TIMEOUT");
        return httpPostData(urlString, is, headers, dataRetrievalTimeout, connectionTimeout,null,3);
    }

    /**
     * The first element of the returned object stays 0 if an exception occurs before a status is
     * read. The error flag is true for any result other than SUCCESS, including 204 NO CONTENT.
     */
    private HttpResDataObj httpPostData(String urlString, InputStream is, Map<String, String> headers, int dataRetrievalTimeout, int connectionTimeout, String extraData, int retriesLeft) {
        int sentDataAmount = 0;
        int responseCode = 0;
        String respStr = null;
        int bytesReceivedAmount = 0;

        HttpURLConnection conn = null;

        ResultCode resultCode;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(dataRetrievalTimeout);

            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();

            m_logger.d("TSO AHttpProvider", "Request URL: "+urlString);

            OutputStream os = conn.getOutputStream();

            // The body is copied into sentBytes while it streams out, because the source stream is
            // consumed and a retry must resend the same bytes.
            byte[] readBytes = new byte[1024];
            ByteArrayOutputStream sentBytes = new ByteArrayOutputStream();
            int length;
            while ((length = is.read(readBytes)) != -1) {
                os.write(readBytes, 0, length);
                sentBytes.write(readBytes, 0, length);
                sentDataAmount += length;
            }
            os.close();

            responseCode = conn.getResponseCode();

            // The wait grows as retries run out: retriesLeft 3 gives 1000*(3/3/2)=500 ms, 2 gives
            // 750 ms and 1 gives 1500 ms, and with 0 left a 503 falls through to
            // GENERAL_SERVER_ERROR.
            if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE && retriesLeft > 0 ) {
                conn.disconnect();
                // Setting conn to null keeps the finally block from disconnecting it a second
                // time.
                conn = null;
                long sleepTime = (long) (1000.0f * (3.0f / (retriesLeft * 1.0f) / 2.0f));
                m_logger.d("TSO AHttpProvider","Server is busy , retrying after "+sleepTime+", attempt "+retriesLeft);
                Thread.sleep(sleepTime);
                // Returning here skips the updateOnDataSent call below, so listeners hear only
                // once, from the final attempt. An InterruptedException from the sleep is caught
                // below as NETWORK_HTTP_INTERNAL_ERROR.
                return httpPostData(urlString, new ByteArrayInputStream(sentBytes.toByteArray()), headers, dataRetrievalTimeout, connectionTimeout, extraData, retriesLeft -1);
            }
            else if (responseCode == HttpURLConnection.HTTP_OK) {
                conn.getInputStream();
                respStr = stream2String(new BufferedInputStream(conn.getInputStream()));
                // This counts characters of the decoded text, including the newline that
                // stream2String adds to each line, rather than raw bytes.
                bytesReceivedAmount = respStr.length();
                m_logger.d("TSO AHttpProvider","Response code: "+responseCode+" with length: "+ bytesReceivedAmount);
                resultCode = ResultCode.SUCCESS;
            } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                m_logger.d("TSO AHttpProvider","Response : NO CONTENT");
                resultCode = ResultCode.NETWORK_HTTP_NO_CONTENT;
            } else {
                m_logger.d("TSO AHttpProvider","Server Internal Error ,status code is" + responseCode);
                resultCode = ResultCode.GENERAL_SERVER_ERROR;
            }

        } catch (Exception e) {
            // Any failure here, including a malformed URL, timeout or I/O error, becomes
            // NETWORK_HTTP_INTERNAL_ERROR with respStr left null.
            m_logger.e("TSO AHttpProvider", "HTTP Request Failed", e);
            resultCode = ResultCode.NETWORK_HTTP_INTERNAL_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        updateOnDataSent(new HttpSentDataInfo(urlString, sentDataAmount, bytesReceivedAmount, resultCode.toString(), extraData));

        return new HttpResDataObj(responseCode, "", resultCode.equals(ResultCode.SUCCESS) ? false : true, respStr);
    }

    private void updateOnDataSent(HttpSentDataInfo httpSentDataInfo) {
        // Listeners are called while the static lock is held, so a listener that blocks also
        // delays register and unregister calls on every instance.
        synchronized (m_lock) {
            for (IHttpSentDataListener listener : m_httpSentDataListeners) {
                listener.onDataSentViaHttp(httpSentDataInfo);
            }
        }
    }

    /**
     * Decodes with the platform default charset and ends every line with "\n", so CRLF line
     * endings become LF and non-empty output always ends in a newline. Read errors are only
     * printed, and the text read so far is returned.
     */
    private String stream2String(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                result.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * Tags the sent-data report: for a sync request it uses the class it deserializes into, for a
     * places write it uses the request's own class name, and for any other body or null it gives
     * null.
     */
    private String getExtraData(Object obj) {
        String extraData = null;

        if (obj instanceof TSOPlaceGetSyncRequest) {
            extraData = ((TSOPlaceGetSyncRequest)obj).getDeserializeClass().toString();
        } else if (obj instanceof TSOPlacesWriteRequest) {
            extraData = ((TSOPlacesWriteRequest)obj).getClass().getName();
        }

        return extraData;
    }

    /**
     * Converts the raw JSON string held in resultData into type T while keeping its code and
     * message. A null data field yields null data, and a null resultData yields
     * RESPONSE_IS_NULL_ERROR with the URL in the message.
     */
    private <T> ResultData<T> processResponse(ResultData resultData, Type responseDataType, String originalUrl) {
        ResultData<T> result;
        if (resultData != null) {
            T responseData = null;
        
            if(resultData.getData() != null) {
                T response = m_JSONUtils.fromJson((String)resultData.getData(), responseDataType);
                responseData = response;
            }

            result = new ResultData<>(resultData.getResultCode(), resultData.getMessage(), responseData);
        }
        else {
            result = new ResultData<>(ResultCode.RESPONSE_IS_NULL_ERROR, "Sent to URL: "+originalUrl,null);
        }

        return result;
    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        return m_jsonHeaders;
    }

    @Override
    public void registerListener(IHttpSentDataListener listener) {
        synchronized (m_lock) {
            // The contains check keeps each listener in the list at most once, so it is notified
            // once per request.
            if (!m_httpSentDataListeners.contains(listener)) {
                m_httpSentDataListeners.add(listener);
            }
        }
    }

    @Override
    public void unRegisterListener(IHttpSentDataListener listener) {
        synchronized (m_lock) {
            // Removal stops at the first equal entry, which is enough because registerListener
            // never adds duplicates.
            if (m_httpSentDataListeners.contains(listener)) {
                Iterator<?> i = m_httpSentDataListeners.iterator();
                while (i.hasNext()) {
                    IHttpSentDataListener listenerIteration = (IHttpSentDataListener) i.next();
                    if (listenerIteration.equals(listener)) {
                        i.remove();
                        TSOLogger.get().d("TSO AHttpProvider", "removing http sent data listener "+listener.getClass().getSimpleName()+" from JavaHttpProvider");
                        break;
                    }

                }
        }
    }
    }

    /**
     * Serializes the body to JSON, encodes it as UTF-8 and posts it with three retries. It returns
     * null only if UTF-8 encoding is unavailable.
     */
    @Override
    protected HttpResDataObj sendAndReceiveImpl(String urlString, Map<String, String> headers, Object body, int dataRetrievalTimeout, int connectionTimeout) {
        String jsonObj = null;
        if(body != null) {
            Object obj = body;
            jsonObj = m_JSONUtils.toJson(obj);
        }
      
        InputStream is = null;
        try
        {
            is = (jsonObj == null) ? null : new ByteArrayInputStream(jsonObj.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException encEx)
        {
            return null;
        }

        String extraData = getExtraData(body);

        return httpPostData(urlString, is, m_jsonHeaders, dataRetrievalTimeout, connectionTimeout, extraData, 3);
    }

    @Override
    protected HttpResDataObj sendAndReceiveStreamImpl(InputStream data, Map<String, String> headers, String url) {
        // Streams the caller's data unchanged, using the build-pref timeouts.
        return httpPostData(url, data, m_jsonHeaders);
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
    public void setNetworkCredentials(Object params) {
    }

    @Override
    protected void unsetCredentials() {
    }

}
