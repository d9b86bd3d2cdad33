package com.intel.wearable.tlc.data.storage.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The program's local cache database (key, value), open while TlcBgService runs.
 */
public class TlcStorage extends SQLiteOpenHelper {

    public TlcStorage(Context context) {
        super(context, "tlc_storage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
