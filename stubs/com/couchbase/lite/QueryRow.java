/*
 * Stand-in for Couchbase Lite 1.4's QueryRow: one emitted index row and its document.
 */
package com.couchbase.lite;

public final class QueryRow {

    private final Database database;
    private final String documentId;
    final Object key;
    private final Object value;

    QueryRow(Database database, String documentId, Object key, Object value) {
        this.database = database;
        this.documentId = documentId;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDocumentId() {
        return documentId;
    }

    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
