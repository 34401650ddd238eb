/*
 * Binds one Sonar row to the shared insert statement, with the data blob and the prey text
 * optional.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

class PendingSonarTableInsert extends PendingInsert {
    public PendingSonarTableInsert(SQLiteStatement statement, ContentValues values)
    {
        super(statement, values);
    }

    @Override
    public long insert()
    {
        final long time = values.getAsLong("time");
        final byte[] data = values.getAsByteArray("data");
        final long kind = values.getAsLong("kind");
        final long matrix = values.getAsLong("matrix");
        final double depth = values.getAsDouble("depth");
        final String prey = values.getAsString("prey");
        statement.clearBindings();
        statement.bindLong(1, time);
        // Missing data leaves column 2 NULL.
        if (data != null) {
            statement.bindBlob(2, data);
        }
        statement.bindLong(3, kind);
        // Matrix is stored as 0 whenever there is no data blob, whatever value was given, though
        // its key is still required for unboxing.
        statement.bindLong(4, data == null ? 0 : matrix);
        statement.bindDouble(5, depth);
        // Missing prey is stored as NULL; time, kind and depth are unboxed, so those keys are
        // required.
        if (prey != null) {
            statement.bindString(6, prey);
        }
        return statement.executeInsert();
    }
}
