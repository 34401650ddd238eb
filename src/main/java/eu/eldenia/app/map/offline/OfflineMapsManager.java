/*
 * Supplies the package manager through a bolts Task, registers listeners and reports package ids.
 */
package eu.eldenia.app.map.offline;

import bolts.Task;

import com.rallevia.packagemanager.PackageManager;

import java.util.Set;

public interface OfflineMapsManager {
    Task<PackageManager> getPackageManager();
    void addListener(MapsPackagesActivityListener listener);
    Set<String> getPackageIds();
}
