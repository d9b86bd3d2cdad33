// Stand-in for the maker's cloud SDK (not served): the builder of the client's configuration,
// handed to k.a(...). a(true) turns on a log line for each request the client sends.
package com.intel.wearable.cloudsdk.core;

public class ah {

    private boolean m_logRequests;

    public ah a(boolean logRequests) {
        m_logRequests = logRequests;
        return this;
    }

    /** builds the configuration */
    public ah b() {
        ah config = new ah();
        config.m_logRequests = m_logRequests;
        return config;
    }

    boolean isLogRequests() {
        return m_logRequests;
    }
}
