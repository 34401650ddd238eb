/*
 * Stand-in for the map SDK's PackageErrorType: why a package task failed.
 */
package com.rallevia.packagemanager;

public enum PackageErrorType {
    PACKAGE_ERROR_TYPE_SYSTEM,
    PACKAGE_ERROR_TYPE_CONNECTION;

    public final int swigValue() {
        return ordinal();
    }
}
