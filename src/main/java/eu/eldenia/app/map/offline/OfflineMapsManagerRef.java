/*
 * Gives access to an OfflineMapsManager through a single getter.
 */
package eu.eldenia.app.map.offline;

public interface OfflineMapsManagerRef {
    OfflineMapsManager getOfflineMapsManager();
}
