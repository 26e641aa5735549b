// Stand-in for the NetDragon database monitor (not served): passes each call straight to SQLite.
package com.nd.sdp.databasemonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * cursorClose does nothing for a null cursor; every other method returns what the matching
 * SQLiteDatabase call returns.
 */
public class PlutoSqliteInstrumentation {
    public static void execSQL(SQLiteDatabase db, String sql) { db.execSQL(sql); }

    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) { return db.rawQuery(sql, args); }

    public static int delete(SQLiteDatabase db, String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    public static void cursorClose(Cursor cursor) {
        if (cursor != null) cursor.close();
    }
}
