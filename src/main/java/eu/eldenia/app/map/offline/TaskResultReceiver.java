/*
 * Generic callback that accepts one result of type T.
 */
package eu.eldenia.app.map.offline;

public interface TaskResultReceiver<T> {
    void onResult(T result);
}
