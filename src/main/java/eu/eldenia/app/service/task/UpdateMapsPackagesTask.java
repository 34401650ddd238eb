/*
 * Builds the list of offline map packages under one name prefix from the package manager's server
 * catalogue, then publishes it to a list shown through an ArrayAdapter. The constructor empties
 * the shared list, and doInBackground builds a fresh list off the main thread. onPostExecute
 * appends the new list, refreshes the adapter and sends a local PACKAGE_ACTION_READY broadcast
 * carrying the clickedFromList flag. Package names deeper than one level below the prefix become
 * group entries with no package info or status.
 */
package eu.eldenia.app.service.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import com.rallevia.core.StringVector;
import com.rallevia.packagemanager.PackageAction;
import com.rallevia.packagemanager.PackageInfo;
import com.rallevia.packagemanager.PackageInfoVector;
import com.rallevia.packagemanager.PackageManager;
import com.rallevia.packagemanager.PackageStatus;

import eu.eldenia.app.map.offline.OfflineMapPackage;

import java.util.ArrayList;
import java.util.Locale;

public class UpdateMapsPackagesTask extends AsyncTask<Void, Void, ArrayList<OfflineMapPackage>> {

    private final Context context;
    private ArrayList<OfflineMapPackage> packages = null;
    private ArrayAdapter<OfflineMapPackage> adapter = null;
    private PackageManager packageManager = null;
    private String packagePrefix;
    /**
     * The "en" default is always replaced in the constructor by the lowercased language of the
     * default locale, which selects the localized package names.
     */
    private String language = "en";
    private boolean clickedFromList;

    public UpdateMapsPackagesTask(Context context, ArrayList<OfflineMapPackage> packages,
                                  ArrayAdapter<OfflineMapPackage> adapter,
                                  PackageManager packageManager, String packagePrefix,
                                  boolean clickedFromList) {
        this.context = context;
        this.packages = packages;
        this.adapter = adapter;
        this.packageManager = packageManager;
        this.packagePrefix = packagePrefix;
        // The caller's list is emptied at construction, on the constructing thread, so it stays
        // empty until onPostExecute refills it.
        this.packages.clear();
        this.language = Locale.getDefault().getLanguage().toLowerCase();
        this. clickedFromList = clickedFromList;
    }

    @Override
    protected ArrayList<OfflineMapPackage> doInBackground(Void... params) {
        return loadPackagesInBackground(params);
    }

    @Override
    protected void onPostExecute(ArrayList<OfflineMapPackage> result) {
        addPackagesAndNotify(result);
    }

    /**
     * Protected hooks that doInBackground and onPostExecute delegate to, so a subclass can change
     * loading or publishing separately.
     */
    protected ArrayList<OfflineMapPackage> loadPackagesInBackground(Void... params) {
        return buildPackageList();
    }

    protected void addPackagesAndNotify(ArrayList<OfflineMapPackage> packageList) {
        packages.addAll(packageList);
        adapter.notifyDataSetChanged();

        // Listeners are told the list is ready through a local broadcast, and the clickedFromList
        // extra lets them tell a list tap apart from other triggers.
        Intent intent = new Intent(PackageAction.PACKAGE_ACTION_READY.toString());
        intent.putExtra("clickedFromList", clickedFromList);

        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * With prefix "A/", the name "A/B" yields leaf entry "B" holding its package info and local
     * status. "A/C/D" yields a group entry "C" with null info and status. A later "A/C/E" finds
     * that group and adds nothing. Names outside the prefix are skipped.
     */
    private ArrayList<OfflineMapPackage> buildPackageList() {
        ArrayList<OfflineMapPackage> resultList = new ArrayList<OfflineMapPackage>();
        PackageInfoVector serverPackages = packageManager.getServerPackages();
        for (int i = 0; i < serverPackages.size(); i++) {
            PackageInfo packageInfo = serverPackages.get(i);
            StringVector packageNames = packageInfo.getNames(language);
            for (int j = 0; j < packageNames.size(); j++) {
                String fullName = packageNames.get(j);
                if (fullName.startsWith(packagePrefix)) {
                    String innerName = fullName.substring(packagePrefix.length());
                    if (innerName.indexOf('/') == -1) {
                        PackageStatus packageStatus = packageManager.getLocalPackageStatus(
                                packageInfo.getPackageId(), -1);
                        OfflineMapPackage mapPackage = new OfflineMapPackage(innerName, packageInfo,
                                packageStatus);
                        resultList.add(mapPackage);
                    } else {
                        // A group is named by the first path segment after the prefix and is
                        // looked up by a linear scan of the entries built so far, so its result
                        // depends on the catalogue order.
                        String groupName = innerName.substring(0, innerName.indexOf('/'));
                        ArrayList<OfflineMapPackage> foundPackages =
                                new ArrayList<OfflineMapPackage>();
                        for (OfflineMapPackage mapPackage : resultList) {
                            if (mapPackage.getName().equals(groupName)) {
                                foundPackages.add(mapPackage);
                            }
                        }

                        // A group entry is added when no entry has that name, or when the only
                        // match is a leaf, which has non-null package info. A match that is
                        // already a group, or two or more matches, adds nothing.
                        if (foundPackages.size() == 0) {
                            OfflineMapPackage mapPackage = new OfflineMapPackage(groupName, null,
                                    null);
                            resultList.add(mapPackage);
                        } else if (foundPackages.size() == 1) {
                            if (foundPackages.get(0).getPackageInfo() != null) {
                                OfflineMapPackage mapPackage = new OfflineMapPackage(groupName,
                                        null, null);
                                resultList.add(mapPackage);
                            }
                        }
                    }
                }
            }
        }

        return resultList;
    }
}
