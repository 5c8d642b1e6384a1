// Stand-in for cloudant-sync-datastore-javase's SQLite back end (not served): a small replacement over
// android.database.sqlite, not the real module. cloudant-sync-datastore-core loads it by name off Android;
// its rows come back in the core's own SQLiteCursor.
package com.cloudant.sync.internal.sqlite.sqlite4java;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.internal.android.ContentValues;
import com.cloudant.sync.internal.sqlite.Cursor;
import com.cloudant.sync.internal.sqlite.SQLDatabase;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SQLiteWrapper extends SQLDatabase {
    private final File file;
    private SQLiteDatabase database;

    private SQLiteWrapper(File file) {
        this.file = file;
        this.filename = file == null ? null : file.getAbsolutePath();
    }

    /** Opens the database in the file, or an in-memory one for null. */
    public static SQLiteWrapper open(File file) {
        SQLiteWrapper wrapper = new SQLiteWrapper(file);
        wrapper.open();
        return wrapper;
    }

    /** Opens the database once: the core calls this again on its queue's thread after open(File). */
    @Override
    public void open() {
        if (database == null) {
            database = file == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(file, null);
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            database.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void compactDatabase() {
        database.execSQL("VACUUM");
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, toAndroid(values), whereClause, whereArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return database.insert(table, null, toAndroid(values));
    }

    @Override
    public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        // the CONFLICT_* values are Android's
        return database.insertWithOnConflict(table, null, toAndroid(values), conflictAlgorithm);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) throws SQLException {
        try (android.database.Cursor cursor = database.rawQuery(sql, selectionArgs)) {
            List<String> names = Arrays.asList(cursor.getColumnNames());
            List<Tuple> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                List<Integer> types = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) {
                    types.add(cursor.getType(i));
                }
                Tuple row = new Tuple(types);
                for (int i = 0; i < names.size(); i++) {
                    switch (types.get(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(i);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(i, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(i, cursor.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(i, cursor.getString(i));
                            break;
                        default:
                            row.put(i, cursor.getBlob(i));
                    }
                }
                rows.add(row);
            }
            return new SQLiteCursor(names, rows);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    private static android.content.ContentValues toAndroid(ContentValues values) {
        android.content.ContentValues result = new android.content.ContentValues();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            result.putObject(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
