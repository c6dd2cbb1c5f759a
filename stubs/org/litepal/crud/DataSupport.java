/*
 * Stand-in for LitePal (org.litepal, not served): each DataSupport subclass is an SQLite table
 * named after it, with a column per instance field, made on first use.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    /** Inserts this object's fields as a new row. */
    public synchronized boolean save() {
        // Unlike LitePal, whose save() updates the existing row when the object was saved before
        // and records its id, this stub always inserts a new row and keeps no id column, so saving
        // one object twice gives two rows.
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = open(getClass());
        try {
            return db.insert(getClass().getSimpleName(), null, values) != -1;
        } finally {
            db.close();
        }
    }

    /** Reads every row back into new objects, in the order they were saved. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        // LitePal also offers findAll with a list of ids to narrow the rows; this stub has no such
        // overload and always reads the whole table.
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = open(modelClass);
        Cursor cursor = db.query(modelClass.getSimpleName(), null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : columns(modelClass)) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(i)) {
                        continue;
                    } else if (type == int.class) {
                        field.set(row, cursor.getInt(i));
                    } else if (type == long.class) {
                        field.set(row, cursor.getLong(i));
                    } else if (type == double.class) {
                        field.set(row, cursor.getDouble(i));
                    } else if (type == float.class) {
                        field.set(row, cursor.getFloat(i));
                    } else {
                        field.set(row, cursor.getString(i));
                    }
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Deletes the rows matching conditions[0], with the rest as its parameters; every row when
     * there is no condition. Returns how many were deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length == 0 ? null : conditions[0];
        String[] args = new String[Math.max(0, conditions.length - 1)];
        System.arraycopy(conditions, conditions.length - args.length, args, 0, args.length);
        SQLiteDatabase db = open(modelClass);
        try {
            return db.delete(modelClass.getSimpleName(), where, args);
        } finally {
            db.close();
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static SQLiteDatabase open(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        SQLiteDatabase db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName()).append(" (");
        List<Field> fields = columns(modelClass);
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            String column = type == double.class || type == float.class ? "REAL"
                    : type.isPrimitive() ? "INTEGER" : "TEXT";
            sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(' ').append(column);
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
