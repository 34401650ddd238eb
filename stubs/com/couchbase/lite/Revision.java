/*
 * Stand-in for Couchbase Lite 1.4's Revision: one version of a document's properties.
 */
package com.couchbase.lite;

import java.util.Map;

public abstract class Revision {

    final Document document;
    Map<String, Object> properties;
    boolean deletion;

    Revision(Document document, Map<String, Object> properties, boolean deletion) {
        this.document = document;
        this.properties = properties;
        this.deletion = deletion;
    }

    public abstract String getId();

    public Document getDocument() {
        return document;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    public boolean isDeletion() {
        return deletion;
    }

    @Override
    public String toString() {
        return "{" + document.getId() + " #" + getId() + (deletion ? " DEL" : "") + "}";
    }
}
