/*
 * Opens or creates the SQLite file GsPlayerQa.db at version 1 through SQLiteOpenHelper; both hooks
 * do nothing, so a new file starts with no tables.
 */
package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the viewer's Q&A database. The table itself is created by PlayerQaDataBaseManager.
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerQa.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade when an existing file is next opened.
     */
    private static final int DB_VERSION = 1;

    public PlayerQaDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
