/*
 * Brings up the per-user database in the order SDKLoader uses: platform registrations, the common
 * and places factory registrations, the logger, the user database name, and then the DAO
 * repository over that name. It then checks through BuildPrefs and through a direct SQLite read
 * that the file exists at version 121 and holds the stored preferences. tearDown must dispose the
 * DAO layer before clearing the DAO factory, or the next test starts on the previous database.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.intel.wearable.platform.timeiq.common.factory.CommonFactoryInitializer;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.core.initiation.CommonDaoInitializerSQL;
import com.intel.wearable.platform.timeiq.core.initiation.initiation.AndroidInitFacade;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.factory.TSOPlacesFactoryInitializer;
import com.intel.wearable.platform.timeiq.platform.android.common.logger.placeslogger.TSOLoggerAndroidImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidDatabaseTest {

    /** The DAO layer is process-wide: give it back for the next start. */
    @After
    public void tearDown() {
        CommonDaoInitializerSQL.dispose();
        DaoFactory.clearDaoFacroty();
    }

    @Test
    public void perUserDatabaseIsCreatedAtVersion121AndItsDaosStoreAndRead() {
        Application app = PlatformTestSetup.init();
        // the SDK's next registrations, in SDKLoader's order
        CommonFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        TSOPlacesFactoryInitializer.initFactoryGeneral(ClassFactory.getInstance());
        ClassFactory.getInstance().register(ITSOLogger.class, new TSOLoggerAndroidImpl());
        // as SDKLoader does: the user's database name, then the DAO layer over it
        IDbManager dbManager = ClassFactory.getInstance().resolve(IDbManager.class);
        // The name has to be set before initDBRepository, which is given getUserDbName(); "u1"
        // becomes the file name "ID_u1_MainDb" checked below.
        dbManager.setUserDbName("u1");
        AndroidInitFacade.initDBRepository(dbManager.getUserDbName());

        // the build prefs are seeded from the SDK's raw resource and stored through their DAO
        BuildPrefs prefs = new BuildPrefs();
        prefs.init();
        assertEquals("DEV", prefs.getString("STRING_ENV"));
        assertTrue(prefs.getBoolean("ENABLE_WORK_ROUTINES"));
        // A second, fresh BuildPrefs reads back the same values, which shows they reached the
        // database rather than staying in the first instance.
        BuildPrefs stored = new BuildPrefs();
        stored.init();
        assertEquals(10000, stored.getInt("INT_CONNECTION_TIMEOUT"));

        File file = app.getDatabasePath(dbManager.getUserDbName());
        assertEquals("ID_u1_MainDb", file.getName());
        // The file is opened read-only with plain SQLiteDatabase, so the version and row count are
        // read independently of the SDK's own helper.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(121, db.getVersion());
        Cursor rows = db.rawQuery("SELECT count(*) FROM BuildPrefs_DB", null);
        assertTrue(rows.moveToFirst());
        // The preferences are one row in BuildPrefs_DB, and the second init did not add another.
        assertEquals(1, rows.getInt(0));
        rows.close();
        db.close();
    }
}
