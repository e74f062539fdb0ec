// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: base of the stored
// models. save() writes the @Column fields as one row, with values bound as parameters, and
// returns the row id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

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
                putValue(values, TableInfo.getColumnName(field), field.getType(), field.get(this));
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
     * Fills the id and the @Column fields from the cursor's current row. A Model-typed column
     * holds the referenced row id, and that row is read back into a new model.
     */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        TableInfo tableInfo = new TableInfo(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(tableInfo.getIdName()));
        try {
            for (Field field : tableInfo.getFields()) {
                int index = cursor.getColumnIndex(TableInfo.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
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

    private static void putValue(ContentValues values, String column, Class<?> type, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (type == int.class || type == Integer.class) {
            values.put(column, (Integer) value);
        } else if (type == long.class || type == Long.class) {
            values.put(column, (Long) value);
        } else if (type == double.class || type == Double.class) {
            values.put(column, (Double) value);
        } else if (type == float.class) {
            values.put(column, (Float) value);
        } else if (type == boolean.class) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (type == String.class) {
            values.put(column, (String) value);
        } else if (type == byte[].class) {
            values.put(column, (byte[]) value);
        } else if (Model.class.isAssignableFrom(type)) {
            values.put(column, ((Model) value).getId());
        } else {
            throw new IllegalArgumentException("Unsupported column type: " + type.getName());
        }
    }
}
