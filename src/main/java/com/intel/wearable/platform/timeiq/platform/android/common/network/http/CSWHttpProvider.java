/*
 * Sends the HTTP requests of AHttpProvider through the cloud SDK classes and turns each SDK result
 * into an HttpResDataObj with convertToHttpResData. The constructor builds a fixed set of JSON
 * headers once, and getRequestHeaders adds an x-user-id header whenever credentials are set. The
 * credentials field is the shared state: setNetworkCredentials sets it, and unsetCredentials or a
 * null argument clears it. The header builder, the login check and both send paths read it.
 * isNetworkConnected stands apart and checks reachability with a plain HttpURLConnection.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import android.content.Context;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.cloudsdk.core.ad;
import com.intel.wearable.cloudsdk.core.ah;
import com.intel.wearable.cloudsdk.core.i;
import com.intel.wearable.cloudsdk.core.j;
import com.intel.wearable.cloudsdk.core.k;
import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.network.http.AHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.HttpResDataObj;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CSWHttpProvider extends AHttpProvider {

    /**
     * Null means there is no x-user-id header and isUserLoggedIn is false. Every request built by
     * the two send methods also receives this value.
     */
    private a_2                            m_credentials;

    protected Map<String, String>           m_jsonHeaders;

    public CSWHttpProvider() {
        this(ClassFactory.getInstance());
    }

    public CSWHttpProvider(ClassFactory classF) {
        // Resolves each dependency from the given factory. IDeviceInfo is not kept; it is used
        // only inside the constructor to fill the os-type and app-version headers.
        this(classF.resolve(ITSOLogger.class),
                classF.resolve(IJSONUtils.class),
                classF.resolve(IPlatformServices.class),
                classF.resolve(IBuildPrefs.class),
                classF.resolve(IInternalMessageEngine.class),
                classF.resolve(IDeviceInfo.class),
                classF.resolve(IDeviceStateManager.class));
    }

    public CSWHttpProvider(ITSOLogger logger, IJSONUtils jSONUtils, IPlatformServices platformServices,
                           IBuildPrefs buildPrefs, IInternalMessageEngine internalMessageEngine,
                           IDeviceInfo deviceInfo, IDeviceStateManager deviceStateManager) {
        // These fields are not declared in this class, so they come from AHttpProvider.
        m_logger = logger;
        m_JSONUtils = jSONUtils;
        m_platformServices = platformServices;
        m_buildPrefs = buildPrefs;
        m_internalMessageEngine = internalMessageEngine;
        m_deviceStateManager = deviceStateManager;
        m_jsonHeaders = new HashMap<String, String>();
        m_jsonHeaders.put("Content-Type", "application/json; charset=utf-8");
        m_jsonHeaders.put("Accept", "application/json");
        // os-type and app-version are read once, so the headers keep the values seen at
        // construction.
        m_jsonHeaders.put("os-type",deviceInfo.getOSType());
        m_jsonHeaders.put("app-version",deviceInfo.getAppVersion());

        // cloud SDK configuration
        ah cloudSDKConfig = new ah();
        cloudSDKConfig.a(true);
        k.a(cloudSDKConfig.b());
    }

    @Override
    protected boolean isNetworkConnected() {
        // Probes connectivity by fetching the page that the cloud server host setting names (this
        // machine). Only a 200 answer counts as connected, so redirects and error codes give
        // false. The timeouts cap the probe at about 3 seconds (1 s to connect plus 2 s to read).
        HttpURLConnection connection = null;
        try {
            // The host setting must be a full URL with a scheme; otherwise MalformedURLException
            // makes the check return false.
            URL url = new URL(SDKPreferences.getCloudServerHost());
            connection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        connection.setRequestProperty("User-Agent", "Test");
        connection.setRequestProperty("Connection", "close");
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(2000);

        try {
            connection.connect();
            // getResponseCode waits for the response headers within the read timeout. A timeout or
            // a refused connection lands in the catch below and gives false.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            }
        }
        catch (IOException e) {
        }
        return false;
    }

    @Override
    protected HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> overrideHeaders = new HashMap<String, String>();
        // Each call builds a new map, so changes by the caller and the added user header never
        // reach m_jsonHeaders.
        overrideHeaders.putAll(m_jsonHeaders);

        // adding Credentials to headers
        if (m_credentials != null)
            overrideHeaders.put("x-user-id", m_credentials.f() + "@" + m_credentials.h());

        return overrideHeaders;
    }

    @Override
    protected HttpResDataObj sendAndReceiveImpl(String url, Map<String, String> headers, Object data, int readTimeOutMilliseconds, int execTimeOutMilliseconds) {
        m_logger.d("TSO AHttpProvider", "sendAndReceiveImpl - sending request - url:" + url + " readTimeOut:" + readTimeOutMilliseconds);
        com.intel.wearable.cloudsdk.core.m res;
        Context context = (Context)m_platformServices.getContext();
        HttpResDataObj response = null;

        if(SDKPreferences.isChunkedData()){
            // The header goes into the caller's own map, so that map still holds Transfer-Encoding
            // after the call.
            headers.put("Transfer-Encoding","chunked");
        }
        j httpRequest =
                new j(context, url, 1, headers, data, m_credentials);

        // The timeout reaches the SDK in whole seconds through integer division: 2500 ms becomes
        // 2, and anything under 1000 ms becomes 0.
        res = ad.a(context).a(httpRequest, readTimeOutMilliseconds / 1000);

        response = convertToHttpResData(res);
        m_logger.d("TSO AHttpProvider", "sendAndReceiveImpl - got response - url:" + url + " readTimeOut:" + readTimeOutMilliseconds + " Response:" + (response == null ? "null" : response.getHttpCode()));
        return response;
    }

    @Override
    protected HttpResDataObj sendAndReceiveStreamImpl(InputStream data, Map<String, String> headers, String url) {
        com.intel.wearable.cloudsdk.core.m res;
        Context context = (Context)m_platformServices.getContext();
        i httpRequest =
                new i(context, url, 1, headers, m_credentials,  data);


        // Unlike sendAndReceiveImpl, this path passes no timeout and does not apply the
        // chunked-data preference.
        res = ad.a(context).a(httpRequest);

        return convertToHttpResData(res);
    }

    /**
     * Returns null for a null SDK result. When d() is true and c() is non-null, the code and
     * message come from c(). Otherwise the code is e() and the message is null. d() and b() are
     * passed through in both cases.
     */
    private HttpResDataObj convertToHttpResData(com.intel.wearable.cloudsdk.core.m res) {
        HttpResDataObj response = null;

        if (res != null)
        {
            if (res.d() && res.c() != null)
            {
                response = new HttpResDataObj(res.c().a(), res.c().getMessage(),res.d(),res.b());
            }
            else
            {
                response = new HttpResDataObj(res.e(), null, res.d(),res.b());
            }
        }
        return response;
    }

    @Override
    protected void unsetCredentials() {
        m_credentials = null;
    }

    @Override
    protected boolean isUserLoggedIn() {
        // False when no credentials are set; otherwise it returns whatever i() on them returns.
        return m_credentials != null && m_credentials.i();
    }

    @Override
    public void setNetworkCredentials(Object pCredentials) {
        // The cast runs before the assignment, so an argument of another type throws
        // ClassCastException and the old credentials stay. Null is accepted and clears them, as
        // unsetCredentials does.
        m_credentials = (a_2) pCredentials;
        if (m_credentials != null) {
            m_logger.d("TSO AHttpProvider", "Got network credentials. Logged In:"+m_credentials.i());
        } else {
            m_logger.e("TSO AHttpProvider", "got null network credentials");
        }
    }
}
