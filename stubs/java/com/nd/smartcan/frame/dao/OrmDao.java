// Stand-in for the framework's ORM DAO: an ORMLite DAO over the app's SQLite database "smartcan_orm.db",
// for the entity class a subclass names as its first type argument. The database opens on first use.
package com.nd.smartcan.frame.dao;

import android.app.ActivityThread;
import android.content.Context;
import android.database.SQLException;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class OrmDao<T, ID> {

    private Dao<T, ID> dao;
    private Context context;

    @SuppressWarnings("unchecked")
    private synchronized Dao<T, ID> dao() throws java.sql.SQLException {
        // Opened again when the application has changed (each Robolectric test has its own).
        if (dao == null || context != ActivityThread.currentApplication()) {
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            context = ActivityThread.currentApplication();
            ConnectionSource source = new AndroidConnectionSource(context.openOrCreateDatabase("smartcan_orm.db", Context.MODE_PRIVATE, null));
            TableUtils.createTableIfNotExists(source, type);
            dao = DaoManager.createDao(source, type);
        }
        return dao;
    }

    public List<T> query(String columnName, String value) {
        try {
            return dao().queryForEq(columnName, value);
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public boolean insert(T data) {
        try {
            return dao().create(data) == 1;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int update(T data) {
        try {
            return dao().update(data);
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public boolean delete(ID id) {
        try {
            return dao().deleteById(id) == 1;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
