/*
 * Lets package code drive a packages screen: loading state, messages, list access, index lookup by
 * id, refresh and removal.
 */
package eu.eldenia.app.map.offline;

import java.util.ArrayList;
import java.util.List;

public interface MapsPackagesActivityListener {
    void setLoading(boolean isLoading);
    void showMessage(String message);
    ArrayList<OfflineMapPackage> getPackages();
    int indexOfPackage(List<OfflineMapPackage> searchList, String packageId);
    void refreshPackages();
    void removePackage(String packageId);
}
