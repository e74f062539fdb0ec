// Replacement for ActiveAndroid (com.activeandroid), which no registry serves: one SQLite file
// opened through SQLiteOpenHelper. A model's table is created from its @Column fields the first
// time the model is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "active_android.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * A later call opens the file again through the new context.
     */
    public static synchronized void initialize(Context ctx) {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(ctx.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    /**
     * Returns the database after making sure the model's table exists in it. CREATE TABLE IF NOT
     * EXISTS runs on every call, so a table whose creation was rolled back with a transaction is
     * made again.
     */
    public static SQLiteDatabase getDatabase(TableInfo tableInfo) {
        SQLiteDatabase db = getDatabase();
        db.execSQL(tableInfo.getCreateSql());
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
