/*
 * Stand-in for Couchbase Lite 1.4's CouchbaseLiteException (the served 1.4.1 can't run on Arm:
 * README, stand-ins). Carries an HTTP-style status code: 404 not found, 409 conflict.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message + " (" + code + ")");
        this.code = code;
    }
}
