/*
 * Binds time, latitude, longitude and accuracy to the shared Location insert statement, in the
 * column order SessionDbManager compiles, and executes it.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

class PendingLocationTableInsert extends PendingInsert {
    public PendingLocationTableInsert(SQLiteStatement statement, ContentValues values)
    {
        super(statement, values);
    }

    @Override
    public long insert()
    {
        // Each value is unboxed, so a missing key throws NullPointerException and the whole batch
        // rolls back.
        final long time = values.getAsLong("time");
        final double latitude = values.getAsDouble("latitude");
        final double longitude = values.getAsDouble("longitude");
        final double accuracy = values.getAsDouble("accuracy");
        // The statement is shared by every queued Location row, so the old bindings are cleared
        // first.
        statement.clearBindings();
        statement.bindLong(1, time);
        statement.bindDouble(2, latitude);
        statement.bindDouble(3, longitude);
        statement.bindDouble(4, accuracy);
        return statement.executeInsert();
    }
}
