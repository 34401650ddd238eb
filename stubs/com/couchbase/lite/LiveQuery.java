/*
 * Stand-in for Couchbase Lite 1.4's LiveQuery: once started, it runs again after every change to
 * its database and hands the new rows to its change listeners (on the thread that wrote).
 */
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveQuery extends Query implements Database.ChangeListener {

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static final class ChangeEvent {
        private final LiveQuery source;
        private final QueryEnumerator rows;
        private final Throwable error;

        ChangeEvent(LiveQuery source, QueryEnumerator rows, Throwable error) {
            this.source = source;
            this.rows = rows;
            this.error = error;
        }

        public LiveQuery getSource() {
            return source;
        }

        public QueryEnumerator getRows() {
            return rows;
        }

        public Throwable getError() {
            return error;
        }
    }

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile QueryEnumerator rows;
    private boolean started;

    LiveQuery(Database database, View view) {
        super(database, view);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        database.addChangeListener(this);
        update();
    }

    public synchronized void stop() {
        started = false;
        database.removeChangeListener(this);
    }

    /** The rows of the last run (null before the first). */
    public QueryEnumerator getRows() {
        return rows;
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        update();
    }

    private void update() {
        QueryEnumerator result = null;
        Throwable error = null;
        try {
            result = run();
            rows = result;
        } catch (CouchbaseLiteException e) {
            error = e;
        }
        for (ChangeListener listener : listeners) {
            listener.changed(new ChangeEvent(this, result, error));
        }
    }
}
