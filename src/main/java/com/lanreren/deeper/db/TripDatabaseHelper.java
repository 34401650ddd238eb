/*
 * Opens "trips.db" at schema version 3 and hands table creation and upgrades to TripTable, passing
 * the stored context along.
 */
package com.lanreren.deeper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TripDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public TripDatabaseHelper(Context context) {
        super(context, "trips.db", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        TripTable.onCreate(context, database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TripTable.onUpgrade(context, db, oldVersion, newVersion);
    }
}
