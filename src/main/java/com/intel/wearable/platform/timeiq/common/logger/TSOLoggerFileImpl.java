/*
 * Writes log entries to a file named by time in the user base folder and rotates it when it grows
 * past a configured size. On rotation the full file is zipped and the original deleted. A new file
 * is then opened and gets a header of user and device details, and TSOFileRetentionManager prunes
 * files matched by _tso.log. The constructor reads limits and identity values from build prefs,
 * authorization and device info, then opens the first file the same way. Every level method goes
 * through writeToLog, which formats the entry and hands it to a synchronized write-and-rotate
 * step.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.file.FileStreamManager;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class TSOLoggerFileImpl implements ITSOLogger {
    private FileStreamManager m_fileStreamManager = null;
    /**
     * These defaults are all overwritten in the constructor from build prefs.
     */
    private long m_maxFileSizeInBytes = Long.MAX_VALUE;
    /**
     * In megabytes; passed unchanged to the retention manager, which converts them to bytes.
     */
    private long m_maxSizePostDeleteInMB = 100;
    private long m_maxSizeInMB = 200;
    private TSOFileRetentionManager m_logFilesRetentionManager;
    /**
     * Header values printed by writeAppDataDetails; "unknown" stays only until the constructor
     * fills them.
     */
    private String m_env = "unknown";
    private String m_uuid = "unknown";
    private String m_sdkBuildDate = "unknown";
    private String m_deviceBrand = "unknown";
    private String m_userName = "unknown";

    public static final String TAG_PREFIX_FOR_RETENTION = "RET_";

    private static final String TAG = TSOLoggerFileImpl.class.getSimpleName();

    /**
     * Order matters here. The file stream must exist before the header and retention report are
     * written to it, and the retention manager must exist before it is run.
     */
    public TSOLoggerFileImpl() {
        //init FileStreamManager
        settingFileStreamManager();

        //get builds prefs for the max log file size and for the retention handling
        m_maxFileSizeInBytes = ClassFactory.getInstance().resolve(IBuildPrefs.class)
                .getLong("LogFilePrefs.MAX_LOG_FILE_SIZE");
        m_maxSizePostDeleteInMB = ClassFactory.getInstance().resolve(IBuildPrefs.class)
                .getLong("LogFilePrefs.MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB");
        m_maxSizeInMB = ClassFactory.getInstance().resolve(IBuildPrefs.class)
                .getLong("LogFilePrefs.MAX_TOTAL_SIZE_IN_MB");
        m_env = ClassFactory.getInstance().resolve(IBuildPrefs.class)
                .getString("STRING_ENV");

        // The fragment matches the suffix used for file names in settingFileStreamManager, so this
        // logger's own plain and zipped files are the ones pruned.
        m_logFilesRetentionManager = new TSOFileRetentionManager("_tso.log",
                m_maxSizePostDeleteInMB, m_maxSizeInMB);

        IAuthorizationManager authorizationHelper = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        m_uuid = authorizationHelper.getUserInfo().getIdentifier();
        m_userName = authorizationHelper.getUserInfo().getUserName();

        IDeviceInfo deviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);
        m_deviceBrand = deviceInfo.getBrand();
        m_sdkBuildDate = deviceInfo.getSDKFullBuildDate();

        //write the app data details, this will be written into the first line of every FULL log file & after every archiving operation
        writeAppDataDetails();

        //check if need to delete zipped old files due to limited space on device
        String retentionLogs = m_logFilesRetentionManager.deleteOldFilesIfNeeded();
        writeRetentionLogs(retentionLogs);
    }

    /**
     * creates a new FileStreamManager for a log file named after the current time
     */
    private void settingFileStreamManager() {
        String logFileName = PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis())
                + "_tso.log";
        m_fileStreamManager = new FileStreamManager(SystemUtilsHelper.getUserBaseFolderName(), logFileName);
    }


    /**
     * Catches any Exception, so a logging failure does not reach the caller.
     */
    private void writeToLog(LOG_LEVEL level, String tag, String message, Throwable throwable) {
        try {
            String logString = buildLogString(level, tag, message, throwable);
            // The string is empty only when formatting threw before anything was appended; then
            // nothing is written.
            if (logString.isEmpty()) {
                return;
            }
            writeToFileAndManageFiles(logString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized so that, per instance, the write and the size check with its possible rotation
     * run as one step. Entries from other threads cannot land in a file that is being replaced.
     */
    private synchronized void writeToFileAndManageFiles(String logString) throws IOException {
        //write to file
        m_fileStreamManager.write(logString);

        //check if the file to big then need to archive and delete
        archiveAndDeleteIfNeeded();
    }

    private String buildLogString(LOG_LEVEL level, String tag, String message, Throwable throwable) {
        StringBuilder result = new StringBuilder();

        try {
            // Produces e.g. "<time>, INFO , MyTag : hello" and a newline; the level text comes
            // from LOG_LEVEL.toString.
            result.append(PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis(), DateFormatType.TRIMMED) + ", " + level.toString() + " , " + tag + " : " + message + "\n");

            // The full stack trace is captured as text and appended after an *Exception* marker.
            if (throwable != null) {
                StringWriter errors = new StringWriter();
                throwable.printStackTrace(new PrintWriter(errors));
                errors.toString();
                result.append("*Exception* : " + errors.toString() + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result.toString();
    }

    private void archiveAndDeleteIfNeeded() {
        try {
            //check if the file to big then need to archive and delete
            if (m_fileStreamManager != null && m_fileStreamManager.getFileSizeInBytes() > m_maxFileSizeInBytes) {
                boolean isZipped = m_fileStreamManager.zipFile();
                if (isZipped) {
                    //archiving file, delete the original one
                    m_fileStreamManager.deleteFile();
                    m_fileStreamManager.closeOutputStream();
                    m_fileStreamManager = null;
                    settingFileStreamManager();

                    //write the app data details, this will be written into the first line of every FULL log file & after every archiving operation
                    writeAppDataDetails();

                    //check if need to delete zipped files due to limited space on device
                    String retentionLogs = m_logFilesRetentionManager.deleteOldFilesIfNeeded();
                    writeRetentionLogs(retentionLogs);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header block is written straight to the stream, with no timestamp and no size check.
     */
    private void writeAppDataDetails() {
        StringBuilder sb = new StringBuilder();
        sb.append("==========================================================================\n");
        sb.append("UUID: ").append(m_uuid).append("\n");
        sb.append("User name: ").append(m_userName).append("\n");
        sb.append("Environment: ").append(m_env).append("\n");
        sb.append("Device brand: ").append(m_deviceBrand).append("\n");
        sb.append("SDK build date: ").append(m_sdkBuildDate).append("\n");
        sb.append("==========================================================================\n");

        try {
            m_fileStreamManager.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void writeRetentionLogs(String retentionLog) {
        // The whole multi-line report becomes one DEBUG entry under this class's tag, written
        // directly without the rotation check.
        String retentionLogString = buildLogString(LOG_LEVEL.DEBUG, TAG, retentionLog, null);
        try {
            m_fileStreamManager.write(retentionLogString);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void i(String tag, String message) {
        writeToLog(LOG_LEVEL.INFO, tag, message, null);
    }

    @Override
    public void d(String tag, String message) {
        writeToLog(LOG_LEVEL.DEBUG, tag, message, null);
    }

    @Override
    public void w(String tag, String message) {
        writeToLog(LOG_LEVEL.WARNING, tag, message, null);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        writeToLog(LOG_LEVEL.WARNING, tag, message, throwable);
    }

    @Override
    public void monitor(String tag, String message) {
        writeToLog(LOG_LEVEL.MONITOR, tag, message, null);
    }

    @Override
    public void e(String tag, String message) {
        writeToLog(LOG_LEVEL.ERROR, tag, message, null);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        writeToLog(LOG_LEVEL.ERROR, tag, message, throwable);
    }

    @Override
    public void resetLog() {
        try {
            m_fileStreamManager.closeOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
