/*
 * Stand-in for the map SDK's PackageAction: what is being done to a package.
 */
package com.rallevia.packagemanager;

public enum PackageAction {
    PACKAGE_ACTION_READY,
    PACKAGE_ACTION_WAITING,
    PACKAGE_ACTION_DOWNLOADING,
    PACKAGE_ACTION_COPYING,
    PACKAGE_ACTION_REMOVING;

    public final int swigValue() {
        return ordinal();
    }

    public static PackageAction swigToEnum(int swigValue) {
        return values()[swigValue];
    }
}
