/*
 * Stand-in for the map SDK's PackageInfo: a map package as the package list describes it.
 */
package com.rallevia.packagemanager;

import com.rallevia.core.StringVector;

import java.math.BigInteger;
import java.util.List;

public class PackageInfo {
    private final String packageId;
    private final int version;
    private final BigInteger size;
    private final String name;
    private final List<String> names;

    PackageInfo(String packageId, int version, long size, String name, List<String> names) {
        this.packageId = packageId;
        this.version = version;
        this.size = BigInteger.valueOf(size);
        this.name = name;
        this.names = names;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getVersion() {
        return version;
    }

    public BigInteger getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    /** The package's names, such as "Europe/Lithuania" (the package list gives them in one language). */
    public StringVector getNames(String language) {
        return new StringVector(names);
    }
}
