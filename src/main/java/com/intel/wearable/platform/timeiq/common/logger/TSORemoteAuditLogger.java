/*
 * Forwards monitor and error entries to the audit manager as TSOLogRemoteAuditObj records, stamped
 * with the current time and the device's build date, app version and OS. Info, debug, warning and
 * reset calls do nothing. Monitor entries use the LOGGER_REMOTE_MONITOR_AUDIT label, and error
 * entries use LOGGER_REMOTE_AUDIT. Sending happens only while the remote audit pref is enabled.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.audit.TSOLogRemoteAuditObj;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

/**
 * logger that sends monitor and error logs to audit.
 */
public class TSORemoteAuditLogger implements ITSOLogger {

    /**
     * Filled from device info by init; each stays null only if device info returned null for it.
     */
    private String version = null;
    private String appVersion = null;
    private String os = null;

    public TSORemoteAuditLogger() {
        init();
    }

    @Override
    public void i(String tag, String message) {

    }

    @Override
    public void d(String tag, String message) {

    }

    @Override
    public void w(String tag, String message) {

    }

    @Override
    public void w(String tag, String message, Throwable throwable) {

    }

    @Override
    public void monitor(String tag, String message) {
        TSOLogRemoteAuditObj obj = new TSOLogRemoteAuditObj(System.currentTimeMillis(), tag, message, version, appVersion, os);
        sendAudit(obj, eAuditLabels.LOGGER_REMOTE_MONITOR_AUDIT);

    }

    @Override
    public void e(String tag, String message) {
        TSOLogRemoteAuditObj obj = new TSOLogRemoteAuditObj(System.currentTimeMillis(), tag, message, version, appVersion, os);
        sendAudit(obj, eAuditLabels.LOGGER_REMOTE_AUDIT);

    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        // Only this overload carries the throwable inside the audit record.
        TSOLogRemoteAuditObj obj = new TSOLogRemoteAuditObj(System.currentTimeMillis(), tag, message, version, appVersion, os, throwable);
        sendAudit(obj, eAuditLabels.LOGGER_REMOTE_AUDIT);
    }


    @Override
    public void resetLog() {

    }

    /**
     * The enable pref is read on every send, so remote audit can be switched on or off without
     * recreating the logger. When it is off, the record is still built but dropped.
     */
    private void sendAudit(TSOLogRemoteAuditObj obj, eAuditLabels label) {
        ISdkDefaultPrefs defaultPrefs = ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class);
        if (defaultPrefs.getBoolean("RemoteAuditPrefs.REMOTE_AUDIT_ENABLE")) {
            ClassFactory.getInstance().resolve(IAuditManager.class).audit(obj, label);
        }
    }

    /**
     * Fills only fields that are still null, so a repeat call keeps earlier values and only
     * retries the missing ones.
     */
    public void init() {
        IDeviceInfo deviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);

        if (version == null) {
            version = deviceInfo.getSDKFullBuildDate();
        }

        if (appVersion == null) {
            appVersion = deviceInfo.getAppVersion();
        }

        if (os == null) {
            os = deviceInfo.getOSType();
        }
    }
}
