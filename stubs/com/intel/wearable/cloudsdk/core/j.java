// Stand-in for the maker's cloud SDK (not served): a JSON request. The body goes out as JSON:
// a String as it is, an IMappable as its map form (the form the SDK's JSON utilities read back),
// anything else through Gson.
package com.intel.wearable.cloudsdk.core;

import android.content.Context;

import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class j {

    /** the method numbers callers pass */
    public static final int GET = 0;
    public static final int POST = 1;

    private static final Gson s_gson = new Gson();

    final Context m_context;
    final String m_url;
    final int m_method;
    final Map<String, String> m_headers;
    final Object m_body;
    final a_2 m_credentials;

    public j(Context context, String url, int method, Map<String, String> headers, Object body, a_2 credentials) {
        m_context = context;
        m_url = url;
        m_method = method;
        m_headers = headers;
        m_body = body;
        m_credentials = credentials;
    }

    byte[] bodyBytes() {
        if (m_body == null) {
            return null;
        }
        String json;
        if (m_body instanceof String) {
            json = (String) m_body;
        } else if (m_body instanceof IMappable) {
            json = s_gson.toJson(((IMappable) m_body).objectToMap());
        } else {
            json = s_gson.toJson(m_body);
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
