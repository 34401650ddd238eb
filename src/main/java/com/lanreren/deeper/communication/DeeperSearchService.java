/*
 * Contract for starting a deeper scan with a results listener and for releasing the search.
 */
package com.lanreren.deeper.communication;

public interface DeeperSearchService {
    void startScan(DeeperBinder.ScanResultsListener scanResultsListener);
    void release();
}
