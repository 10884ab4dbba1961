/*
 * Opens or creates the SQLite file favorites.db at schema version 1 and builds the favorites table
 * on first open; the screens and tests read and write that table directly through the database
 * this helper returns.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of saved shop pages: table "favorites" with the page title in "domains", its url in
 * "urls" and the time it was saved in "timestamp", by which the lists are ordered.
 */
public class FavoritesDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;

    public FavoritesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows inserted without a timestamp get SQLite's current UTC time as text, which sorts in
        // time order.
        db.execSQL("CREATE TABLE favorites ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "domains TEXT, "
                + "urls TEXT, "
                + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump discards every saved page and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS favorites");
        onCreate(db);
    }
}
