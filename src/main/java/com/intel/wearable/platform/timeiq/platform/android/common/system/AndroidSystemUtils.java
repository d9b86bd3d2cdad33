/*
 * Gives the Android storage locations: a private base folder from the app's data directory, an
 * external folder under external storage, and a per-user folder and repository directory built
 * from a user id. setUserFileSystemName fills the per-user fields. It must run before their
 * getters or upgradeFileStructureName, which moves an older folder layout into the per-user folder
 * and reports what it found as a Result. Storage availability and the background-service flag
 * always answer true.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.ISystemUtils;

import java.io.File;


public class AndroidSystemUtils implements ISystemUtils {


    /**
     * Constant returned by isRunningBackgroundService.
     */
    private static final boolean RUN_BACKGROUND_SERVICE = true;

    /**
     * These three stay null until setUserFileSystemName runs.
     */
    private String mUserBaseFolderName;
    private File mUserBaseFolder;
    private File mRepositoryDir;


    private final File EXTERNAL_BASE_DIR;  //System data root folder
    private final File BASE_DIR;  //Application private data folder

    public AndroidSystemUtils() {

        Context context = (Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext();
        ApplicationInfo info = context.getApplicationInfo();
        // The external folder is named after the process name from ApplicationInfo, placed under
        // the device external storage root.
        EXTERNAL_BASE_DIR = new File(Environment.getExternalStorageDirectory(), info.processName);
        BASE_DIR = new File(info.dataDir);
    }



    public boolean isStorageDiskAvailable() {
        return true;
    }


    public File getSystemRepositoryFolder(){
        return mRepositoryDir;
    }
    public File getSystemBaseFolder(){
        return BASE_DIR;
    }
    public File getSystemExternalBaseFolder(){
        return EXTERNAL_BASE_DIR;
    }

    public boolean isRunningBackgroundService() {
        return RUN_BACKGROUND_SERVICE;
    }



    /**
     * Runs three moves in order: the SensorPlaces folder to the user folder, storage_db into the
     * user folder, and db_places to the repository directory. Every missing source or failed step
     * adds a line to infoMsg and the method carries on. It needs setUserFileSystemName first, or
     * mRepositoryDir is null at the repository step.
     */
    public Result upgradeFileStructureName() {
        Result retValue = new Result(ResultCode.SUCCESS, null);
        String infoMsg = "";

        File fInitial = new File(BASE_DIR, "/"+ "SensorPlaces");
        File fNew = new File(BASE_DIR, getUserBaseFolderName());
        if (!fInitial.exists()) {
            infoMsg += (infoMsg + "\n"+"old Dir did not exist before upgrade");
        }
        if (!fNew.exists()) {
            if (!fNew.mkdir()) {
                infoMsg += "\n"+"mkdir for new Dir did not create a directory (even though it does not exists)";
            }
        }
        // The result is only checked at the end, so later moves still run when this rename fails.
        boolean isSuccess =  fInitial.renameTo(fNew);


        File oldRootDir =  new File(BASE_DIR,  "storage_db");
        File newRootDir =  new File(BASE_DIR,  getUserBaseFolderName() + File.separator + "storage_db");
        if (!oldRootDir.exists()) {
            infoMsg += "\n"+"old ConfigStorage.DB_DIR did not exist before upgrade";

        }
        if (!newRootDir.exists()) {
            if (!newRootDir.mkdir()) {
                infoMsg += "\n"+"mkdir for ConfigStorage.DB_DIR did not create a directory (even though it does not exists)";
            }
        }
        else {
            infoMsg += "\n"+"new ConfigStorage.DB_DIR already exist before upgrade";

        }
        if (!oldRootDir.renameTo(newRootDir)) {
            infoMsg += "\n"+"could not rename ConfigStorage.DB_DIR file";

        }





        // db_places is looked up under fNew because the first rename moved the SensorPlaces
        // contents there.
        File oldRepositoryDir = new File(fNew, "/"+ "db_places");
        if (!oldRepositoryDir.exists()) {
            infoMsg += "\n" + "old /SensorPlaces/db_places did not exist before upgrade";
        }



        if (mRepositoryDir.exists()) {
            infoMsg += "\n" + "new /Data_Id_xxx/local_data already exist before upgrade";
        }
        if (!oldRepositoryDir.renameTo(mRepositoryDir)) {
            infoMsg += "\n" + "could not rename mRepositoryDir";
        }

        // Any collected message turns success into WARNING_UPGRADE carrying the messages.
        if (infoMsg.length() > 0) {
            retValue = new Result(ResultCode.WARNING_UPGRADE, infoMsg);
        }
        // A failed first rename wins over the warning and discards the collected messages.
        if (!isSuccess)
            retValue = new Result(ResultCode.GENERAL_ERROR, "could not rename Dir file");
        return retValue;
    }





    /**
     * For userId "42" the user folder is BASE_DIR plus "/Data_Id_42". It is created if absent and
     * the mkdir result is ignored. The repository directory is only built as a File here, not
     * created.
     */
    public void setUserFileSystemName(String userId) {

        mUserBaseFolderName = "/" + "Data_Id_"+userId;
        mUserBaseFolder = new File(BASE_DIR, mUserBaseFolderName);
        if (!mUserBaseFolder.exists()) {
            mUserBaseFolder.mkdir();
        }
        mRepositoryDir = new File(BASE_DIR, mUserBaseFolderName + File.pathSeparator + "local_data");
    }


    @Override
    public String getUserBaseFolderName() {
        return mUserBaseFolderName;
    }

    @Override
    public File getUserBaseFolder()
    {
        return mUserBaseFolder;
    }
}
