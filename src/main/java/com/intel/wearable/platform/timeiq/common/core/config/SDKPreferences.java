package com.intel.wearable.platform.timeiq.common.core.config;

/**
 * All settings are static and process-wide. They hold these defaults until a setter runs and are
 * not persisted here.
 */
public class SDKPreferences {

    private static boolean mIsRemindersSyncEnabled = false;
    private static boolean m_enableServerPlaceDetection = true; //by default server place detection is enabled
    private static String m_cloudServerHost = "http://203.0.113.10:12080";
    private static String m_cloudServerCacheHost = "http://203.0.113.10:12080";
    private static boolean mIsChunkedData = false;

    static {
        // The setting "timeiq.cloudServerHost" points the default host at a server of this machine.
        String host = System.getProperty("timeiq.cloudServerHost");
        if (host != null) {
            m_cloudServerHost = host;
            m_cloudServerCacheHost = host;
        }
    }

    public static boolean isRemindersSyncEnabled() {
        return mIsRemindersSyncEnabled;
    }

    public static void setRemindersSyncEnabled(boolean mIsRemindersSyncEnabled) {
        SDKPreferences.mIsRemindersSyncEnabled = mIsRemindersSyncEnabled;
    }

    /**
     * check if remote place detection enabled.
     *
     * @return true if enabled
     */
    public static boolean isEnabledRemotePlaceDetection() {
        return m_enableServerPlaceDetection;
    }

    /**
     * enable/disable remote place detection.
     *
     * @param isEnabled set to true to enable, false to disable
     */
    public static void enableRemotePlaceDetection(boolean isEnabled) {
        m_enableServerPlaceDetection = isEnabled;
    }


    /**
     * get host name.
     *
     * @return host name.
     */
    public static String getCloudServerHost() {
        return m_cloudServerHost;
    }

    /**
     * set host name.
     *
     * @param host - host name. should contain protocol, IP and port - example: http://203.0.113.10:12080
     */
    public static void setCloudServerHost(String host) {
        // A null host is ignored and the previous value is kept.
        if (host != null) {
            m_cloudServerHost = host;
        }
    }


    public static String getCloudServerCacheHost() {
        return m_cloudServerCacheHost;
    }

    public static void setServerCacheHost(String m_cloudServerCacheHost) {
        // Unlike setCloudServerHost, null is accepted and stored as given.
        SDKPreferences.m_cloudServerCacheHost = m_cloudServerCacheHost;
    }

    public static void setIsChunkedData(boolean isChunkedData) {
        mIsChunkedData = isChunkedData;
    }

    public static boolean isChunkedData() {
        return mIsChunkedData;
    }
}
