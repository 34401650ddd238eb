/*
 * Stand-in for Couchbase Lite 1.4's DocumentChange: one new revision, as Database.ChangeEvent
 * reports it; getSource() is the remote URL for pulled revisions, null for local ones.
 */
package com.couchbase.lite;

import java.net.URL;

public final class DocumentChange {

    private final String documentId;
    private final String revisionId;
    private final boolean deletion;
    private final URL source;

    DocumentChange(String documentId, String revisionId, boolean deletion, URL source) {
        this.documentId = documentId;
        this.revisionId = revisionId;
        this.deletion = deletion;
        this.source = source;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public boolean isDeletion() {
        return deletion;
    }

    public URL getSource() {
        return source;
    }
}
