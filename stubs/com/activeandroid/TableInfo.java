// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: the table name,
// id column and @Column fields of a Model subclass, read by reflection.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class TableInfo {
    static final String ID_NAME = "Id";

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<>();

    public TableInfo(Class<? extends Model> type) {
        mType = type;
        mTableName = type.getAnnotation(Table.class).name();
        // Fields of superclasses up to Model are columns too.
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return ID_NAME;
    }

    List<Field> getFields() {
        return mFields;
    }

    static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(mTableName).append(" (")
                .append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            sql.append(", ").append(getColumnName(field)).append(' ').append(getSqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * Typed columns make the text-bound WHERE arguments compare as numbers.
     */
    private static String getSqlType(Class<?> type) {
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";  // int, long, boolean and a Model's row id
    }
}
