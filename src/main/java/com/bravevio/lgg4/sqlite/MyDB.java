/*
 * Keeps favourite ids in a single-column SQLite table in wallpp.db at schema version 1.
 * SQLiteOpenHelper runs onCreate the first time the file is opened. getAllData then reads every
 * row back in insertion order.
 */
package com.bravevio.lgg4.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The favourite wallpapers: one row a favourite, its id in the text column "id".
 */
public class MyDB extends SQLiteOpenHelper {

    public static final String TABLE_FAVOURITES = "favourites";

    public MyDB(Context context) {
        super(context, "wallpp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key and no unique constraint, so an id stored twice comes back twice
        // and is twice as likely to be picked by ChangeWallpaperService.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The favourite ids in the order they were stored.
     */
    public ArrayList<String> getAllData() {
        ArrayList<String> ids = new ArrayList<>();
        // Sorting by SQLite's implicit rowid gives the order in which rows were inserted.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES, new String[]{"id"},
                null, null, null, null, "rowid");
        try {
            // An empty table leaves the list empty, never null, which callers test with isEmpty.
            while (cursor.moveToNext())
                ids.add(cursor.getString(0));
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return ids;
    }
}
