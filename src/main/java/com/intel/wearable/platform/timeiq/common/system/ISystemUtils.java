/*
 * Declares the platform source of storage availability, base, user, repository and external
 * folders, and a background-service flag; SystemUtilsHelper forwards its static calls to one
 * instance of this.
 */
package com.intel.wearable.platform.timeiq.common.system;

import java.io.File;

/**
 * @file     ISystemUtils.java
 * 
 *           ---------------------------
 * 
 * @brief    Various system supplier.
 */

public interface ISystemUtils {
    public boolean isStorageDiskAvailable();

    public File getSystemBaseFolder();

    public File getUserBaseFolder();
    public String getUserBaseFolderName();

    public File getSystemRepositoryFolder();

    public File getSystemExternalBaseFolder();

    public boolean isRunningBackgroundService();
  
}
