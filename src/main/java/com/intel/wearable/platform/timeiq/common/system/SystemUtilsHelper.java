/*
 * Static entry point to one platform ISystemUtils instance. initSystemUtils installs it and the
 * static getters forward to it, so it must be installed before any getter runs; until then
 * getSystemUtils returns null and the forwarding calls throw NullPointerException. dispose clears
 * it so a new one can be installed. getUserUniqueId stands apart and parses a user string.
 */
package com.intel.wearable.platform.timeiq.common.system;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;

import java.io.File;
import java.io.IOException;

/**
 * @file     SystemUtilsHelper.java
 * 
 *           ---------------------------
 * 
 * @brief    Various system supplier.
 */
@SuppressWarnings({"PMD.BooleanGetMethodName"})
public class SystemUtilsHelper {

    private static final String TAG = SystemUtilsHelper.class.getSimpleName();
    // Shared by every caller; written only by the synchronized init and dispose methods.
    private static ISystemUtils m_currentSysUtils = null;
    private static boolean performedClearDB = false;

    public static ISystemUtils getSystemUtils() throws RuntimeException {
        return m_currentSysUtils;
    }

    public static boolean isStorageDiskAvailable() {
        return (getSystemUtils().isStorageDiskAvailable());
    }

    public static synchronized void initSystemUtils(final ISystemUtils newSysUtils) {
        // Only the first non-null instance is kept; later calls, and calls with null, are ignored
        // until dispose clears it.
        if (m_currentSysUtils == null && newSysUtils != null) {
            m_currentSysUtils = newSysUtils;
        }
    }

    public static File getSystemBaseFolder() {
        return (getSystemUtils().getSystemBaseFolder());
    }

    public static File getUserBaseFolder() {
        return (getSystemUtils().getUserBaseFolder());
    }
    public static String getUserBaseFolderName() {
        return (getSystemUtils().getUserBaseFolderName());
    }

    public static File getSystemRepositoryFolder() {
        if(getSystemUtils() == null){
            TSOLogger.get().d("TEST", "");
        }
        File baseFolder = null;
        try {
            // Converts to the canonical form, resolving relative parts and links; the folder chain
            // is then created if it is missing.
            baseFolder = getSystemUtils().getSystemRepositoryFolder().getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!baseFolder.exists())
            baseFolder.mkdirs();

        return baseFolder;
    }

    public static File getSystemExternalBaseFolder() {
        if(getSystemUtils() == null){
            TSOLogger.get().d("TEST", "");
        }
        File sysExternalFolder = getSystemUtils().getSystemExternalBaseFolder();
        if(!sysExternalFolder.exists()){
            // mkdir creates only the last folder, so the external folder is made only when its
            // parent already exists.
            sysExternalFolder.mkdir();
        }
        return (sysExternalFolder);
    }

    public static boolean isRunningBackgroundService() {
        return (getSystemUtils().isRunningBackgroundService());
    }

    public static synchronized void dispose() {
        m_currentSysUtils = null;
    }

    public static ResultData<String> getUserUniqueId(String user) {
        boolean result = false;
        String userId = "0";
        if (user != null) {
            int size = user.length();
            if (size > 3 && user.contains("@")) {
                int found = user.indexOf("@");
                int found1 = user.indexOf("@", found + 1);
                // The pre-decrement makes size the last index, so the rules are no second "@", at
                // least one character before the "@" and at least one after it.
                if (found1 < 0 && found > 0 && found < --size) {
                    userId = user.substring(0, found);
                    result = true;
                }
            }
        }
        return new ResultData<>(result ? ResultCode.SUCCESS : ResultCode.GENERAL_ERROR, userId);
    }

}
