// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: the table part of
// a Select or Delete, with an optional WHERE clause (its "?" values bound as parameters) and
// ORDER BY.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final TableInfo mTableInfo;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs = new String[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mTableInfo = new TableInfo(type);
        mDelete = delete;
    }

    /**
     * Each argument is bound as text, in order, to a "?" in the clause.
     */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A Select gives the matching rows as models; a Delete removes them and gives null.
     */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mTableInfo);
        if (mDelete) {
            db.delete(mTableInfo.getTableName(), mWhere, mArgs);
            return null;
        }
        return query(db, null);
    }

    /**
     * The first matching row, or null when there is none.
     */
    public <T extends Model> T executeSingle() {
        List<T> list = query(ActiveAndroid.getDatabase(mTableInfo), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mTableInfo);
        return DatabaseUtils.longForQuery(db, "SELECT EXISTS(" + toSql(null) + ")", mArgs) != 0;
    }

    private String toSql(String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(mTableInfo.getTableName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(SQLiteDatabase db, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(toSql(limit), mArgs);
        try {
            // The models are package-private nested classes, so their constructor is opened here.
            Constructor<? extends Model> constructor = mTableInfo.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
