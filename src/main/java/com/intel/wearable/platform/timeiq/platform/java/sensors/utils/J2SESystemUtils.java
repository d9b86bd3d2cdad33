/*
 * Supplies fixed file-system answers for the plain Java platform, with every folder rooted at the
 * relative "sample-data" directory. Relative File paths resolve against the JVM working directory,
 * so the result depends on where the process starts. Storage and background-service checks return
 * constants.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors.utils;

import com.intel.wearable.platform.timeiq.common.system.ISystemUtils;

import java.io.File;
import java.io.IOException;

public class J2SESystemUtils implements ISystemUtils {

    private static final String BASE_FOLDER = "sample-data";
    private static final boolean RUN_BACKGROUND_SERVICE = true;



    @Override
    public boolean isStorageDiskAvailable() {
        return true;
    }


    /**
     * Returns the canonical form of sample-data/local_data, or null if getCanonicalFile throws an
     * IOException. The stack trace is printed in that case, not rethrown.
     */
    @Override
    public File getSystemRepositoryFolder() {
        File systemRepositoryFolder = null;
        try {
            systemRepositoryFolder = (new File(BASE_FOLDER,"local_data")).getCanonicalFile();
        }
        catch (IOException io) {
            io.printStackTrace();;
        }
        return systemRepositoryFolder;
    }

    @Override
    public File getSystemBaseFolder() {
        return new File(BASE_FOLDER);
    }

    /**
     * External storage is not separate here: it is the same folder as getSystemBaseFolder.
     */
    @Override
    public File getSystemExternalBaseFolder() {
        return getSystemBaseFolder();
    }

    @Override
    public boolean isRunningBackgroundService() {
        return RUN_BACKGROUND_SERVICE;
    }



    /**
     * A new File for the same shared base folder is returned on each call, so user data and system
     * data share one location.
     */
    @Override
    public File getUserBaseFolder() {
        //not implemented in this platform implementation.
        return new File(BASE_FOLDER);
    }


    @Override
    public String getUserBaseFolderName() {
        //not implemented in this platform implementation.
        return BASE_FOLDER;

    }



}
