/*
 * Creates and migrates the SQLite trip table. A new database gets the full schema, including the
 * ring columns, plus one default trip whose title comes from a string resource, and the asset
 * trip_1.db is copied into the app's database directory. Upgrades apply each step whose version is
 * above the old one. From version 1 a default trip is added only if the table is empty, and below
 * version 3 the three ring columns are added, so an upgraded table ends with the same columns as a
 * new one.
 */
package com.lanreren.deeper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import eu.eldenia.common.utils.FileExtKt;

import java.io.IOException;

public class TripTable {

    public static void onCreate(Context context, SQLiteDatabase db) {
        String sql =
                "create table trip(" +
                    "_id integer primary key autoincrement, " +
                    "title text, " +
                    "start int, " +
                    "size text, " +
                    "duration int, " +
                    "state int, " +
                    "thumbnail text, " +
                    "bounds text, " +
                    "sync int, " +
                    "sync_data text, " +
                    "deeper_hw text, " +
                    "deeper_fw text, " +
                    "deeper_id text, " +
                    "ring_latitude real, " +
                    "ring_longitude real, " +
                    "ring_id real" +
                    ");";
        db.execSQL(sql);
        // Seeds the new table so that a first install shows one trip and has the matching copied
        // data.
        insertDefaultTrip(context, db);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 2) {
            int count = countTrips(db);
            // Adds the default trip only to an empty table, so upgrading users who already
            // recorded trips do not get it.
            if(count == 0) {
                insertDefaultTrip(context, db);
            }
        }
        if(oldVersion < 3) {
            addRingColumns(context, db);
        }
    }

    private static void addRingColumns(Context context, SQLiteDatabase db) {
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_latitude");
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_longitude");
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_id");
    }

    private static void insertDefaultTrip(Context context, SQLiteDatabase db) {
        String title = context.getResources().getString(2131099734);
        // The title goes in as a bound parameter, while start, state 2 and sync 3 are literal
        // values.
        db.execSQL("INSERT INTO `trip` (`title`,`start`,`state`,`sync`) VALUES (?,1436355892789,2,3)", new Object[]{title});
        copyDatabase(context, "trip_1.db");
    }

    private static int countTrips(SQLiteDatabase db) {
        // COUNT(*) always returns exactly one row, so reading the first row without checking it is
        // sound.
        Cursor cursor =  db.rawQuery("SELECT COUNT(*) FROM `trip`", null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    private static void copyDatabase(Context context, String demoName) {
        try {
            // The target directory is the database path with the file name removed, and the asset
            // keeps its own name inside it.
            FileExtKt.copyAssetToFile(context, demoName, context.getDatabasePath("trip_1.db").getAbsolutePath().replace("trip_1.db", ""), demoName);
        } catch (IOException e) {
            // A failed copy is only logged, so table creation or upgrade still completes.
            Crashlytics.logException(e);
        }
    }

}
