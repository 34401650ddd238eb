/*
 * Stand-in for Couchbase Lite 1.4's ManagerOptions: the app only passes Manager.DEFAULT_OPTIONS.
 */
package com.couchbase.lite;

public class ManagerOptions {
}
