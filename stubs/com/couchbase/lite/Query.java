/*
 * Stand-in for Couchbase Lite 1.4's Query on a View: the rows whose keys lie between startKey and
 * endKey (both inclusive; with descending, startKey is the high end), sorted by key then document
 * ID. Keys collate as JSON: null, booleans, numbers, strings, arrays, objects.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final Database database;
    final View view;
    private Object startKey;
    private Object endKey;
    private boolean descending;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public Object getStartKey() {
        return startKey;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public Object getEndKey() {
        return endKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public LiveQuery toLiveQuery() {
        LiveQuery live = new LiveQuery(database, view);
        live.setStartKey(startKey);
        live.setEndKey(endKey);
        live.setDescending(descending);
        return live;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        Object low = descending ? endKey : startKey;
        Object high = descending ? startKey : endKey;
        List<QueryRow> rows = new ArrayList<>();
        for (QueryRow row : view.map()) {
            if ((low == null || collate(row.key, low) >= 0) && (high == null || collate(row.key, high) <= 0)) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow a, QueryRow b) {
                int result = collate(a.key, b.key);
                return result != 0 ? result : a.getDocumentId().compareTo(b.getDocumentId());
            }
        });
        if (descending) Collections.reverse(rows);
        return new QueryEnumerator(rows);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return value instanceof Map ? 5 : 6;
    }

    static int collate(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((String) a).compareTo((String) b);
            case 4:
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int result = collate(la.get(i), lb.get(i));
                    if (result != 0) return result;
                }
                return Integer.compare(la.size(), lb.size());
            default:
                return 0;
        }
    }
}
