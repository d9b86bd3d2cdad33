// Stand-in for the maker's cloud SDK (not served): the HTTP client. It sends each request over
// HttpURLConnection with the caller's headers and answers with an m. A JSON request that runs out
// of its read time answers null, so that the caller may try again with a longer time.
package com.intel.wearable.cloudsdk.core;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ad {

    private static final String TAG = "CloudSDK";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int STREAM_READ_TIMEOUT_MS = 30000;
    private static final String TRANSFER_ENCODING = "Transfer-Encoding";
    private static final String USER_ID_HEADER = "x-user-id";

    private static ad s_instance;

    private ad() {
    }

    /** the client of the application */
    public static synchronized ad a(Context context) {
        if (s_instance == null) {
            s_instance = new ad();
        }
        return s_instance;
    }

    /**
     * Sends a JSON request; timeoutSec is the read time in seconds (0: no limit).
     * @return the answer, or null when the read time ran out
     */
    public m a(j request, int timeoutSec) {
        try {
            return send(request.m_url, request.m_method, request.m_headers, request.m_credentials,
                    request.bodyBytes(), null, timeoutSec * 1000);
        } catch (SocketTimeoutException e) {
            log("timed out: " + request.m_url);
            return null;
        }
    }

    /** Sends the bytes of a stream; a request that runs out of time fails with code 0. */
    public m a(i request) {
        try {
            return send(request.m_url, request.m_method, request.m_headers, request.m_credentials,
                    null, request.m_body, STREAM_READ_TIMEOUT_MS);
        } catch (SocketTimeoutException e) {
            return new m(0, null, new m.CloudError(0, "timed out: " + e.getMessage()));
        }
    }

    private m send(String url, int method, Map<String, String> headers, a_2 credentials, byte[] body,
                   InputStream bodyStream, int readTimeoutMs) throws SocketTimeoutException {
        HttpURLConnection connection = null;
        try {
            log("sending " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestMethod(method == j.POST ? "POST" : "GET");
            boolean chunked = bodyStream != null;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (TRANSFER_ENCODING.equalsIgnoreCase(header.getKey())) {
                        // the connection writes this header itself when it streams in chunks
                        chunked |= "chunked".equalsIgnoreCase(header.getValue());
                    } else if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (credentials != null && credentials.i() && connection.getRequestProperty(USER_ID_HEADER) == null) {
                connection.setRequestProperty(USER_ID_HEADER, credentials.f() + "@" + credentials.h());
            }
            if (method == j.POST) {
                connection.setDoOutput(true);
                if (chunked) {
                    connection.setChunkedStreamingMode(0);
                } else {
                    connection.setFixedLengthStreamingMode(body == null ? 0 : body.length);
                }
                OutputStream out = connection.getOutputStream();
                if (bodyStream != null) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = bodyStream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } else if (body != null) {
                    out.write(body);
                }
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? null : readAll(in);
            log("answer " + status + " from " + url);
            if (status == HttpURLConnection.HTTP_OK) {
                return new m(status, text, null);
            }
            String message = connection.getResponseMessage();
            return new m(status, text, new m.CloudError(status, text != null && !text.isEmpty() ? text : message));
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            log("failed " + url + ": " + e);
            return new m(0, null, new m.CloudError(0, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void log(String text) {
        if (k.config().isLogRequests()) {
            Log.d(TAG, text);
        }
    }
}
