/*
 * Stand-in for Couchbase Lite 1.4's TransactionalTask: the work of Database.runInTransaction;
 * returning false rolls it back.
 */
package com.couchbase.lite;

public interface TransactionalTask {
    boolean run();
}
