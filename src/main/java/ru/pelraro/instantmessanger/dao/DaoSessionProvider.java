/*
 * Hands out one DaoSession for the process, opening the database on first use. init must run
 * first, because Holder.get builds the open helper from the stored context.
 */
package ru.pelraro.instantmessanger.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.dao.DaoSession;

/**
 * Opens the app database once per process and hands out its one DaoSession.
 */
public final class DaoSessionProvider {
    private static final String DB_NAME = "main.db";
    private static final int DB_VERSION = 1;
    private static volatile Context context;

    private DaoSessionProvider() {}

    public static void init(Context appContext) {
        // The application context is kept, so no activity is held for the process lifetime.
        context = appContext.getApplicationContext();
    }

    /**
     * Holds the session; it is created on first use, after init.
     */
    public static final class Holder {
        private static DaoSession session;

        /**
         * Synchronized so two threads asking at once still create just one session.
         */
        public static synchronized DaoSession get() {
            if (session == null) {
                // getWritableDatabase creates the file on first open and then calls onCreate,
                // which makes all tables.
                session = new DaoSession(new OpenHelper(context).getWritableDatabase());
            }
            return session;
        }
    }

    static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoSession.createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
