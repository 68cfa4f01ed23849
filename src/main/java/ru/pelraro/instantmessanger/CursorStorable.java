/*
 * Contract for objects that write their state into ContentValues and read it back from a Cursor
 * row, with a checked exception for failed restores.
 */
package ru.pelraro.instantmessanger;

import android.content.ContentValues;
import android.database.Cursor;

public interface CursorStorable {

    public static class RestoreException extends Exception {
        public RestoreException(String detailMessage) {
            super(detailMessage);
        }
    }

    void fillValues(ContentValues contentValues);

    void readFromCursor(Cursor cursor);
}
