/*
 * Android implementation of the database manager. It builds AndroidDbOpenHelper instances for the
 * base ADbManager, reports the size of the current user's database file, renames the legacy
 * database to a per-user name and upgrades database files. setUserDbName derives the user database
 * name from a domain id and keeps it only in memory. It must therefore be called before
 * getDBFileSize, updateAllDBs or upgradeDbName, which all resolve file paths from that name
 * through the Context held by the platform services.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.storage.db.ADbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlHelper;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.migration.SDKUpgradeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AndroidDbManagerImpl extends ADbManager implements IDbManager {

    private final IPlatformServices m_platformServices;
    /**
     * Null until setUserDbName runs; never persisted, so it must be set again after each process
     * start.
     */
    private String mUserDbName;

    public AndroidDbManagerImpl() {
        this(ClassFactory.getInstance());
    }

    public AndroidDbManagerImpl(ClassFactory classFactory){
        this(classFactory.resolve(IPlatformServices.class));
    }

    public AndroidDbManagerImpl(IPlatformServices platformServices){
        m_platformServices = platformServices;
    }


	@Override
	protected ISqlHelper getAndInitPlatformDb(String dbName, int dbVersion, ArrayList<IDaoCreateUpdateConsumer> daoCreateUpdateConsumers) {
		AndroidDbOpenHelper res = new AndroidDbOpenHelper(dbName, dbVersion, m_platformServices);
		// The consumers are attached before the helper is returned, so they are in place when a
		// later open triggers onCreate or onUpgrade.
		res.init(daoCreateUpdateConsumers);
		return res;
	}


    @Override
    public long getDBFileSize() throws IOException {
        Context context = (Context) m_platformServices.getContext();
        // getDatabasePath resolves the name inside the application's private database directory.
        File dbFile = context.getDatabasePath(getUserDbName());
        long res;
        if (dbFile.exists())
        {
            FileChannel fc = null;
            try
            {
                // The channel is closed in finally even if size() throws; a missing file reports 0
                // instead of failing.
                fc = new FileInputStream(dbFile).getChannel();
                res = fc.size();
            }
            finally
            {
                if (fc != null) fc.close();
            }

        }
        else {
            res = 0;
        }
        return res;
    }

    @Override
    public String getUserDbName() {
        return mUserDbName;
    }

    @Override
    public boolean setUserDbName(String domainId) {
        boolean result = true;
        // For domainId "42" the name becomes "ID_42_" followed by MAIN_DB_NAME; this method always
        // returns true.
        String name = "ID_"+domainId+"_"+MAIN_DB_NAME;
        //save values,
        mUserDbName = name;
        return result;
    }

    @Override
    public Result updateAllDBs(int DbVersionBeforeUpdate, int newVersion)
    {
        Result currentDBResult = new Result(ResultCode.SUCCESS, null);
        String retStr = "";
        String currDbName = getUserDbName();
        {//current DB must be updated first

            // The no-argument SDKUpgradeUtil upgrades the current database, and this step runs
            // before the loop over the other files. A failure here becomes GENERAL_ERROR, but the
            // other databases are still processed.
            SDKUpgradeUtil sdkUpradeUtil = new SDKUpgradeUtil();
            boolean upgradeRes = sdkUpradeUtil.upgrade(DbVersionBeforeUpdate, newVersion);
            if (!upgradeRes)
            {
                currentDBResult = new Result(ResultCode.GENERAL_ERROR, "could not upgrade current db. userDbName: " + currDbName + "from version: " + DbVersionBeforeUpdate + "to version" + newVersion);
            }
        }
        {//older dbs
            Context context = (Context) m_platformServices.getContext();
            File dbFile = context.getDatabasePath(currDbName);
            File dbDir = dbFile.getParentFile();//e.g. /data/data/com.intel.wearable.tso/database
            // Lists every file in the database directory, journals included; the filter below
            // chooses which ones to upgrade.
            File[] dbs = dbDir.listFiles();
            Log.d("updateAllDBs", "current userDbName " + currDbName);
            for(File oldDB : dbs)
            {
                String fileName = oldDB.getName();
                // Selects only names ending in MAIN_DB_NAME other than the current one. A journal
                // named like the database plus "-journal" does not match and is skipped.
                if (!currDbName.equals(fileName) && fileName.endsWith(ADbManager.MAIN_DB_NAME)){
                    Log.d("updateAllDBs", "should upgrade " + fileName);
                    // The callbacks are empty, so opening only stamps a file whose stored version
                    // is lower with newVersion. The schema changes come from SDKUpgradeUtil, which
                    // runs on the opened database afterwards.
                    SQLiteOpenHelper sqLiteOpenHelper = new SQLiteOpenHelper(context, fileName, null, newVersion) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {
                        }
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    };
                    SQLiteDatabase writableDatabase = sqLiteOpenHelper.getWritableDatabase();
                    AndroidDbWrapper dbWrapper = new AndroidDbWrapper(writableDatabase);
                    SDKUpgradeUtil sdkUpradeUtil = new SDKUpgradeUtil(dbWrapper);
                    // Every older database is upgraded with the same from and to versions as the
                    // current one.
                    boolean upgradeRes = sdkUpradeUtil.upgrade(DbVersionBeforeUpdate, newVersion);
                    if (!upgradeRes)
                    {
                        // Failure messages are appended back to back with no separator between
                        // them.
                        retStr += "could not upgrade old DB: "+ fileName + " from version: "+ DbVersionBeforeUpdate +"to version"+newVersion;
                    }
                } else {
                    Log.d("updateAllDBs", "do not upgrade " + fileName);
                }
            }
            // Merges the results. If the current upgrade succeeded and one old file failed, the
            // result is WARNING_UPGRADE with that message. If both failed, the current
            // GENERAL_ERROR is kept and its text becomes "current message ; old messages".
            if (!(retStr.length()==0))
            {
                if (currentDBResult.isSuccess()) {
                    currentDBResult = new Result(ResultCode.WARNING_UPGRADE, retStr);
                }
                else
                {
                    String message = currentDBResult.getMessage();
                    String tmp = message!=null? message + " ; " :"";
                    currentDBResult = new Result(currentDBResult.getResultCode(), tmp+retStr  );
                }
            }
        }//older DBs

        return currentDBResult;
    }

    @Override
    public Result upgradeDbName() {
        Result res = new Result(ResultCode.SUCCESS, null);
        Context context = (Context) m_platformServices.getContext();
        // Renames the legacy database file, named MAIN_DB_NAME, to the per-user name, so
        // mUserDbName must already be set.
        File oldDbFile = context.getDatabasePath(MAIN_DB_NAME);
        File newDbFile = new File(oldDbFile.getParentFile(), mUserDbName);//e.g. /data/data/com.intel.wearable.tso/database

        String resStr = "";
        // These checks only collect warning text; both renames below are attempted regardless.
        if (!oldDbFile.exists())
        {
            resStr += ""+"old Database file did not exist before upgrade";
        }
        if (newDbFile.exists())
        {
            resStr += "new Database file already exist before upgrade";
        }

        String oldJournalName = MAIN_DB_NAME + "-journal";
        File oldJournalFile = context.getDatabasePath(oldJournalName);
        File newJournalFile = new File(oldJournalFile.getParentFile(), mUserDbName+"-journal");//e.g. /data/data/com.intel.wearable.tso/database
        if (!oldJournalFile.exists())
        {
            resStr += "old Journal file did not exist before upgrade";
        }
        if (newJournalFile.exists())
        {
            resStr += "new Journal file already exist before upgrade";
        }

        if(resStr.length()>0){
            res = new Result(ResultCode.WARNING_UPGRADE, resStr );
        }

        // renameTo reports failure by returning false rather than throwing.
        boolean renameResDb = oldDbFile.renameTo(newDbFile);
        boolean renameRescJournal = oldJournalFile.renameTo(newJournalFile);

        // Later outcomes replace earlier ones. A failed database rename gives GENERAL_ERROR, a
        // failed journal rename alone gives WARNING_UPGRADE, and only when both succeed do the
        // pre-check warnings survive. For example, a missing journal fails its rename and replaces
        // the pre-check message.
        if (!renameResDb) {
            res = new Result(ResultCode.GENERAL_ERROR, "could not rename Database file" );
        }
        if (!renameRescJournal && renameResDb) {
            res = new Result(ResultCode.WARNING_UPGRADE, "could not rename Journal file" );
        }
        return res;
    }
}
