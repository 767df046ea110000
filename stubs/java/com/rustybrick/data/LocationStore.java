// Stand-in for the com.rustybrick data library's LocationStore, not served here: keeps locations
// in an SQLite table, one row per source, replaced on save.
package com.rustybrick.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rustybrick.location.Location;

import java.lang.reflect.Field;

public class LocationStore {
    private static final String DB_NAME = "rb_locations.db";
    private final String table;

    public LocationStore(String table) {
        this.table = table;
    }

    private SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        StringBuilder columns = new StringBuilder("source INTEGER PRIMARY KEY");
        for (Field field : Location.class.getFields()) {
            if (!field.getName().equals("source")) {
                columns.append(", ").append(field.getName());
            }
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
        return db;
    }

    public void save(Context context, Location location) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Location.class.getFields()) {
                values.put(field.getName(), String.valueOf(field.get(location)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = open(context);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** The location saved for that source, or null. */
    public Location load(Context context, int source) {
        SQLiteDatabase db = open(context);
        Cursor cursor = db.query(table, null, "source = ?", new String[]{String.valueOf(source)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Location location = new Location();
            for (Field field : Location.class.getFields()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow(field.getName()));
                Class<?> type = field.getType();
                field.set(location, type == int.class ? Integer.valueOf(value)
                        : type == double.class ? Double.valueOf(value)
                        : type == boolean.class ? Boolean.valueOf(value)
                        : "null".equals(value) ? null : value);
            }
            return location;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
            db.close();
        }
    }
}
