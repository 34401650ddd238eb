/*
 * Stand-in for Couchbase Lite 1.4's Replication (the served 1.4.1 can't run on Arm: README,
 * stand-ins). It moves documents between the local Database and the remote database at the URL
 * given to Database.createPushReplication / createPullReplication, over this HTTP JSON protocol
 * (the backend stand-in serves it; <url> is the URL as given, without a trailing '/'):
 *
 * Authentication: when the URL carries "user:password@", every request sends
 *   "Authorization: Basic base64(user:password)"; the server answers 401 to wrong credentials.
 *
 * Push: POST <url>/_bulk_docs   Content-Type: application/json
 *   {"new_edits": false,
 *    "docs": [{<user properties>, "_id": "<doc id>", "_rev": "<gen>-<hex>",
 *              "_history": ["<this _rev>", "<its parent>", ... "<the 1-... revision>"],
 *              "_deleted": true  (only for a deletion)}, ...]}
 *   Reply 200 or 201 (any JSON body, e.g. [{"id": .., "rev": ..}]); any other status is an error and
 *   the same revisions are sent again next time. The client sends each leaf revision it stored since
 *   its last successful push (a conflict resolution sends the new winner and the deleted loser).
 *   Server rule: it keeps, per document, the leaf revisions. A pushed revision that equals a stored
 *   leaf or appears in a stored leaf's "_history" changes nothing; otherwise it replaces the stored
 *   leaves whose "_rev" appears in its "_history" (none: it joins them, a conflict), and the
 *   document takes the next seq (one counter for the whole database, starting at 1).
 *
 * Pull: GET <url>/_changes?since=<last_seq>&include_docs=true   (since=0 the first time)
 *   Reply 200: {"results": [{"seq": <n>, "id": "<doc id>", "doc": {<one leaf revision, exactly as
 *   pushed: user properties, _id, _rev, _history, _deleted>}}, ...], "last_seq": <m>}
 *   results: one entry per leaf revision of each document whose seq is above <since>, in seq order;
 *   last_seq: the highest seq listed (or <since> when none). The client stores last_seq and sends
 *   it back as is. A pulled revision goes under its nearest ancestor stored here; beside another
 *   live leaf it is a conflict, which the app resolves (Document.getConflictingRevisions).
 *
 * A one-shot replication runs once and stops; a continuous one runs again when the database
 * changes (push) or every POLL_MILLIS, until stop().
 */
package com.couchbase.lite.replicator;

import android.util.Base64;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Replication {

    public enum ReplicationStatus { REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static final class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }

    static final long POLL_MILLIS = 2000;

    private final Database database;
    private final URL remote;
    private final boolean pull;
    private final Object lock = new Object();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean continuous;
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private volatile int changesCount;
    private volatile int completedChangesCount;

    public Replication(Database database, URL remote, boolean pull) {
        this.database = database;
        this.remote = remote;
        this.pull = pull;
    }

    public Database getLocalDatabase() {
        return database;
    }

    public URL getRemoteUrl() {
        return remote;
    }

    public boolean isPull() {
        return pull;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isRunning() {
        return running;
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public int getChangesCount() {
        return changesCount;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, (pull ? "pull " : "push ") + remote.getHost()).start();
    }

    public void stop() {
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void setStatus(ReplicationStatus status) {
        this.status = status;
        for (ChangeListener listener : listeners) {
            listener.changed(new ChangeEvent(this));
        }
    }

    private void loop() {
        Database.ChangeListener wake = new Database.ChangeListener() {
            @Override
            public void changed(Database.ChangeEvent event) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        if (!pull) database.addChangeListener(wake);
        try {
            do {
                setStatus(ReplicationStatus.REPLICATION_ACTIVE);
                try {
                    if (pull) pullOnce(); else pushOnce();
                    lastError = null;
                } catch (IOException | CouchbaseLiteException | RuntimeException e) {
                    lastError = e;
                }
                if (!continuous) break;
                setStatus(lastError == null ? ReplicationStatus.REPLICATION_IDLE : ReplicationStatus.REPLICATION_OFFLINE);
                synchronized (lock) {
                    if (!stopped) lock.wait(POLL_MILLIS);
                }
            } while (!stopped);
        } catch (InterruptedException e) {
            lastError = e;
        } finally {
            database.removeChangeListener(wake);
            setStatus(ReplicationStatus.REPLICATION_STOPPED);
            running = false;
        }
    }

    private void pushOnce() throws IOException {
        String key = "push " + remote;
        String since = database.getCheckpoint(key);
        List<Map<String, Object>> docs = new ArrayList<>();
        long last = database.changesToPush(since == null ? 0 : Long.parseLong(since), docs);
        if (!docs.isEmpty()) {
            changesCount += docs.size();
            Map<String, Object> body = new HashMap<>();
            body.put("new_edits", false);
            body.put("docs", docs);
            request("POST", "_bulk_docs", body);
            completedChangesCount += docs.size();
        }
        database.setCheckpoint(key, String.valueOf(last));
    }

    @SuppressWarnings("unchecked")
    private void pullOnce() throws IOException, CouchbaseLiteException {
        String key = "pull " + remote;
        String since = database.getCheckpoint(key);
        Map<String, Object> reply = (Map<String, Object>) request("GET",
                "_changes?since=" + URLEncoder.encode(since == null ? "0" : since, "UTF-8") + "&include_docs=true", null);
        List<Map<String, Object>> results = (List<Map<String, Object>>) reply.get("results");
        changesCount += results.size();
        for (Map<String, Object> result : results) {
            database.insertPulled((Map<String, Object>) result.get("doc"), remote);
            completedChangesCount++;
        }
        database.setCheckpoint(key, String.valueOf(reply.get("last_seq")));
    }

    private Object request(String method, String path, Object body) throws IOException {
        String base = remote.getPath().replaceAll("/+$", "");
        URL url = new URL(remote.getProtocol(), remote.getHost(), remote.getPort(), base + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (remote.getUserInfo() != null) {
                byte[] credentials = URLDecoder.decode(remote.getUserInfo(), "UTF-8").getBytes("UTF-8");
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP));
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    Manager.getObjectMapper().writeValue(out, body);
                }
            }
            int code = connection.getResponseCode();
            if (code != 200 && code != 201) throw new IOException(method + " " + url.getPath() + ": HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                return Manager.getObjectMapper().readValue(in, Object.class);
            }
        } finally {
            connection.disconnect();
        }
    }
}
