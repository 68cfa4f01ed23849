/*
 * Stores each persistent object as a JSON row of one table, keyed by its class name, so there is
 * one row per class. db() makes the table on first use.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;

/**
 * Keeps persistent objects as JSON rows of the app database, keyed by class name.
 */
public final class PersistLayer {
    private static final PersistLayer INSTANCE = new PersistLayer();
    /**
     * Complex map key serialization lets Gson write maps whose keys are not strings.
     */
    private final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    private boolean tableReady;

    public static PersistLayer getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = DaoSessionProvider.Holder.get().getDatabase();
        // tableReady is read and set only inside this synchronized method, so the CREATE runs at
        // most once per process.
        if (!tableReady) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PERSISTENT_OBJECT (NAME TEXT PRIMARY KEY, JSON TEXT)");
            tableReady = true;
        }
        return db;
    }

    public <T extends AbstractPersistentObject> T load(Class<T> type) {
        Cursor cursor = db().rawQuery("SELECT JSON FROM PERSISTENT_OBJECT WHERE NAME = ?", new String[]{type.getName()});
        try {
            // Null when no object of this class has been saved yet.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), type) : null;
        } finally {
            cursor.close();
        }
    }

    public void save(AbstractPersistentObject object) {
        ContentValues values = new ContentValues();
        // Keyed by the object's actual class, so a subclass saved here loads only when asked for
        // by that exact class.
        values.put("NAME", object.getClass().getName());
        values.put("JSON", gson.toJson(object));
        // CONFLICT_REPLACE makes a later save of the same class overwrite the earlier row.
        db().insertWithOnConflict("PERSISTENT_OBJECT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
