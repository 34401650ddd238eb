/*
 * One-method interface through which an object hands out its FileSyncService.
 */
package eu.eldenia.data.network.synchronization;

public interface FileSyncServiceRef {

  FileSyncService getFileSyncService();
}
