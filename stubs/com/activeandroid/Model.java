// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: base of the stored
// models. save() writes the @Column fields as one row, with values bound as parameters, and
// returns the row id. The row id is transient, so Gson leaves it out of the data the SDK sends.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;

public abstract class Model {
    private transient Long mId;

    /**
     * Inserts the row on the first call and updates it on later ones. A failed insert gives -1,
     * as SQLiteDatabase.insert reports it.
     */
    public final Long save() {
        TableInfo tableInfo = new TableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(tableInfo);
        ContentValues values = new ContentValues();
        try {
            for (Field field : tableInfo.getFields()) {
                putValue(values, TableInfo.getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = db.insert(tableInfo.getTableName(), null, values);
        } else {
            db.update(tableInfo.getTableName(), values, tableInfo.getIdName() + " = ?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        TableInfo tableInfo = new TableInfo(getClass());
        ActiveAndroid.getDatabase(tableInfo).delete(tableInfo.getTableName(),
                tableInfo.getIdName() + " = ?", new String[]{String.valueOf(mId)});
    }

    /**
     * Fills the id and the @Column fields of a new model from the cursor's current row; a NULL
     * leaves the field null. A Model-typed column holds the referenced row id, and that row is
     * read back into a new model (null when it is gone).
     */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        TableInfo tableInfo = new TableInfo(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(tableInfo.getIdName()));
        try {
            for (Field field : tableInfo.getFields()) {
                int index = cursor.getColumnIndexOrThrow(TableInfo.getColumnName(field));
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    continue;
                }
                if (type == int.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == byte[].class) {
                    field.set(this, cursor.getBlob(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    Class<? extends Model> referenced = (Class<? extends Model>) type;
                    field.set(this, new Select().from(referenced)
                            .where(tableInfo.getIdName() + " = ?", cursor.getLong(index))
                            .executeSingle());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field types the models use: int, long, double, float, boolean, String, byte[] and Model.
     */
    private static void putValue(ContentValues values, String column, Object value) {
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Model) {
            values.put(column, ((Model) value).mId);
        } else {
            values.put(column, (String) value);  // a String or null
        }
    }
}
