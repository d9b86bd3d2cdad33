/*
 * Drives AndroidDbOpenHelper through a create at version 120 and an upgrade to 121 on the same
 * file name. DAO consumers append each callback they receive to m_calls. The first helper creates
 * the notes table and stores a row, then closes the file so the second helper can reopen it at the
 * higher version. The second helper lists a consumer whose upgrade throws ahead of the notes
 * consumer. The test then checks that the notes upgrade still ran, that the version moved to 121,
 * and that the old row survived alongside the new column.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.storage.db.IContentValues;
import com.intel.wearable.platform.timeiq.common.storage.db.ICursor;
import com.intel.wearable.platform.timeiq.common.storage.db.IDaoCreateUpdateConsumer;
import com.intel.wearable.platform.timeiq.common.storage.db.ISqlDb;
import com.intel.wearable.platform.timeiq.common.storage.db.TSOSqlDbException;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.platform.android.common.db.AndroidDbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The per-user database's create and upgrade path, as the DAO layer registers it at version 121. */
@RunWith(RobolectricTestRunner.class)
public class AndroidDbOpenHelperTest {
    /**
     * Records the order of the consumers' callbacks across both helpers; JUnit makes a new test
     * instance per method, so the list starts empty.
     */
    private final List<String> m_calls = new ArrayList<>();

    /**
     * The consumers are handed an IDbPlatformImpl that is cast to ISqlDb to run SQL, and
     * TSOSqlDbException is rewrapped because the callbacks may only throw TSODBException.
     */
    private static void exec(IDbPlatformImpl db, String sql) throws TSODBException {
        try {
            ((ISqlDb) db).execSQL(sql);
        } catch (TSOSqlDbException e) {
            throw new TSODBException(e.getMessage());
        }
    }

    private IDaoCreateUpdateConsumer notesDao() {
        return new IDaoCreateUpdateConsumer() {
            @Override
            public void onCreateCommand(IDbPlatformImpl db) throws TSODBException {
                m_calls.add("create");
                exec(db, "CREATE TABLE notes (text TEXT)");
            }

            @Override
            public void onUpgradeCommand(IDbPlatformImpl db, int oldVersion, int newVersion) throws TSODBException {
                // Records the old and new versions the helper passes, "upgrade 120-121" here.
                m_calls.add("upgrade " + oldVersion + "-" + newVersion);
                // Adds the done column; the final SELECT of done would fail if this upgrade had
                // not run.
                exec(db, "ALTER TABLE notes ADD COLUMN done INTEGER");
            }
        };
    }

    /**
     * Its create does nothing and records nothing, so "create" in m_calls comes only from the
     * notes consumer.
     */
    private IDaoCreateUpdateConsumer failingDao() {
        return new IDaoCreateUpdateConsumer() {
            @Override
            public void onCreateCommand(IDbPlatformImpl db) {
            }

            @Override
            public void onUpgradeCommand(IDbPlatformImpl db, int oldVersion, int newVersion) throws TSODBException {
                m_calls.add("failed upgrade");
                throw new TSODBException("no such table");
            }
        };
    }

    @Test
    public void upgradeRunsEveryDaoEvenAfterOneFailsAndMovesTheVersion() throws Exception {
        PlatformTestSetup.init();
        IPlatformServices platformServices = ClassFactory.getInstance().resolve(IPlatformServices.class);

        // A new file at version 120 with only the notes consumer, so onCreate runs and "create" is
        // recorded.
        AndroidDbOpenHelper v120 = new AndroidDbOpenHelper("ID_u1_MainDb", 120, platformServices);
        v120.init(new ArrayList<>(Arrays.asList(notesDao())));
        ISqlDb db = v120.getDb(true);
        IContentValues note = db.createContentValues();
        note.put("text", "buy milk");
        db.insertOrThrow("notes", note);
        assertEquals(120, db.getVersion());
        // Releases the file before it is reopened at the higher version.
        v120.closeDb();

        AndroidDbOpenHelper v121 = new AndroidDbOpenHelper("ID_u1_MainDb", 121, platformServices);
        // The failing consumer is placed first, so its exception comes before the notes upgrade is
        // reached.
        v121.init(new ArrayList<>(Arrays.asList(failingDao(), notesDao())));
        db = v121.getDb(true);
        assertEquals(121, db.getVersion());
        // No second "create" is recorded, because the file already existed; both upgrade callbacks
        // ran in list order.
        assertEquals(Arrays.asList("create", "failed upgrade", "upgrade 120-121"), m_calls);
        // Selecting done proves the ALTER ran, and the first row shows "buy milk" was kept through
        // the upgrade.
        ICursor cursor = db.rawQuery("SELECT text, done FROM notes");
        assertTrue(cursor.moveToFirst());
        assertEquals("buy milk", cursor.getString(0));
        cursor.close();
    }
}
