// Stand-in for the maker's cloud SDK (not served): the answer to a request: its HTTP status, its
// body, and an error (code and message) when the request did not succeed.
package com.intel.wearable.cloudsdk.core;

public class m {

    /** why a request failed: the HTTP status (or 0 when nothing was answered) and a message */
    public static class CloudError extends Exception {
        private final int m_code;

        public CloudError(int code, String message) {
            super(message);
            m_code = code;
        }

        public int a() {
            return m_code;
        }
    }

    private final int m_httpStatus;
    private final String m_body;
    private final CloudError m_error;

    m(int httpStatus, String body, CloudError error) {
        m_httpStatus = httpStatus;
        m_body = body;
        m_error = error;
    }

    /** the body of the answer, null when there was none */
    public String b() {
        return m_body;
    }

    /** the error, null on success */
    public CloudError c() {
        return m_error;
    }

    /** true when the request failed */
    public boolean d() {
        return m_error != null;
    }

    /** the HTTP status, 0 when the server was not reached */
    public int e() {
        return m_httpStatus;
    }
}
