/*
 * Stand-in for Couchbase Lite 1.4's Manager (the served 1.4.1 can't run on Arm: README, stand-ins).
 * Opens the named databases, each one an Android SQLite file "<name>.cblite" in the files directory.
 */
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = context.getFilesDir();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }

    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(this, name, new File(directory, name + ".cblite"));
            databases.put(name, database);
        }
        return database;
    }

    public synchronized void close() {
        for (Database database : new ArrayList<>(databases.values())) {
            database.close();
        }
    }

    synchronized void forget(Database database) {
        databases.values().remove(database);
    }
}
