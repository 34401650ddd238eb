/*
 * Stand-in for the map SDK's PackageInfoVector: a list of package descriptions.
 */
package com.rallevia.packagemanager;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoVector {
    private final List<PackageInfo> list = new ArrayList<>();

    public long size() {
        return list.size();
    }

    public PackageInfo get(int i) {
        return list.get(i);
    }

    public void add(PackageInfo info) {
        list.add(info);
    }
}
