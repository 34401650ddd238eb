/*
 * Binds one Measurement row to the shared insert statement; weed is optional and fish is stored as
 * 1 or 0.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

class PendingMeasurementInsert extends PendingInsert {
    public PendingMeasurementInsert(SQLiteStatement statement, ContentValues values)
    {
        super(statement, values);
    }

    @Override
    protected long insert()
    {
        final double latitude = values.getAsDouble("latitude");
        final double longitude = values.getAsDouble("longitude");
        final double depth = values.getAsDouble("depth");
        final long freq = values.getAsLong("frequency");
        // Weed stays boxed because it may be absent; the other values are unboxed, so their keys
        // are required.
        final Float weed = values.getAsFloat("weed");
        final boolean fish = values.getAsBoolean("fish");
        statement.clearBindings();
        statement.bindDouble(1, latitude);
        statement.bindDouble(2, longitude);
        statement.bindDouble(3, depth);
        statement.bindLong(4, freq);
        // Without weed, slot 5 stays unbound after clearBindings and is stored as NULL, which
        // buildPayload reads as NaN.
        if (weed != null) {
            statement.bindDouble(5, weed);
        }
        statement.bindLong(6, fish ? 1 : 0);
        return statement.executeInsert();
    }
}
