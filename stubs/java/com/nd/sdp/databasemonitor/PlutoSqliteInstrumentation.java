package com.nd.sdp.databasemonitor;

import android.database.Cursor;

/**
 * Stand-in for NetDragon's database monitor: closes the cursor it is handed.
 */
public class PlutoSqliteInstrumentation {
    public static void cursorClose(Cursor cursor) {
        cursor.close();
    }
}
