// Stand-in for the maker's cloud SDK (not served): a request whose body is read from a stream
// (the SDK's audit upload).
package com.intel.wearable.cloudsdk.core;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

public class i {

    final Context m_context;
    final String m_url;
    final int m_method;
    final Map<String, String> m_headers;
    final a_2 m_credentials;
    final InputStream m_body;

    public i(Context context, String url, int method, Map<String, String> headers, a_2 credentials, InputStream body) {
        m_context = context;
        m_url = url;
        m_method = method;
        m_headers = headers;
        m_credentials = credentials;
        m_body = body;
    }
}
