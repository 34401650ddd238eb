/*
 * Base for a queued row insert that pairs a shared compiled statement with one row's values;
 * insert binds them and returns the new row id.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

abstract class PendingInsert {
    protected SQLiteStatement statement;
    protected ContentValues values;

    public PendingInsert(SQLiteStatement statement, ContentValues values)
    {
        this.statement = statement;
        this.values = values;
    }

    protected abstract long insert();
}
