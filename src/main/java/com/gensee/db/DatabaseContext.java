/*
 * A plain ContextWrapper that passes every call to the context it wraps and overrides nothing.
 */
package com.gensee.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the Q&A database is opened and deleted through; it keeps the database in the app's
 * own database folder.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
