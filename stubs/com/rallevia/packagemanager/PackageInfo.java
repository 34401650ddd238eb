/*
 * Stand-in for the map SDK's PackageInfo: a map package as the package list describes it.
 */
package com.rallevia.packagemanager;

import com.rallevia.core.StringVector;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PackageInfo {
    private final String packageId;
    private final int version;
    private final BigInteger size;
    private final String name;
    private final Map<String, List<String>> names;

    PackageInfo(String packageId, int version, long size, String name, Map<String, List<String>> names) {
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

    /** The package's names ("Europe/Lithuania") in the language, else its name. */
    public StringVector getNames(String language) {
        List<String> list = names.get(language);
        return new StringVector(list != null ? list : Collections.singletonList(name));
    }
}
