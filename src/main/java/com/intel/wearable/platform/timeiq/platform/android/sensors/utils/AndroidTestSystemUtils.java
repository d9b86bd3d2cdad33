/*
 * Implements ISystemUtils with every folder rooted at the external storage directory, and user
 * data under "/Data_Id_". The repository folder sits inside that user folder, the external base
 * folder is the same as the base folder, and the background service flag is a constant true.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.utils;

import android.os.Environment;

import com.intel.wearable.platform.timeiq.common.system.ISystemUtils;

import java.io.File;

public class AndroidTestSystemUtils implements ISystemUtils {

    private static final boolean RUN_BACKGROUND_SERVICE = true;

    @Override
    public boolean isStorageDiskAvailable(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public File getSystemRepositoryFolder() {

        // The leading slash in the child path does not make it absolute, because File(parent,
        // child) joins the two, giving <external storage>/Data_Id_/db_test_places.
        return new File(Environment.getExternalStorageDirectory(),"/Data_Id_/db_test_places");
    }

    @Override
    public File getSystemBaseFolder() {

        return Environment.getExternalStorageDirectory();
    }

    @Override
    public File getSystemExternalBaseFolder() {

        return getSystemBaseFolder();
    }

    @Override
    public boolean isRunningBackgroundService() {
        return RUN_BACKGROUND_SERVICE;
    }

    @Override
    public File getUserBaseFolder() {

        return new File(Environment.getExternalStorageDirectory(),"/Data_Id_");
    }

    @Override
    public String getUserBaseFolderName() {

        // Must stay the same as the child path used in getUserBaseFolder, since callers may build
        // paths from either one.
        return "/Data_Id_";
    }


}
