/*
 * Stand-in for the native side of PackageManagerListener (the map SDK's native library is not
 * served here): its pointer is a handle to the Java listener connected to it. The stand-in package
 * manager calls the Java listener itself, so the base callbacks here have nothing to do.
 */
package com.rallevia.packagemanager;

import com.rallevia.utils.Handles;

import java.util.concurrent.atomic.AtomicReference;

public class PackageManagerListenerModuleJNI {
    public static long new_PackageManagerListener() {
        return Handles.put(new AtomicReference<PackageManagerListener>());
    }

    public static void PackageManagerListener_director_connect(PackageManagerListener self, long cPtr, boolean own, boolean weak) {
        Handles.<AtomicReference<PackageManagerListener>>get(cPtr).set(self);
    }

    public static void PackageManagerListener_change_ownership(PackageManagerListener self, long cPtr, boolean take) {
    }

    public static void delete_PackageManagerListener(long cPtr) {
        Handles.remove(cPtr);
    }

    public static Object PackageManagerListener_swigGetDirectorObject(long cPtr, PackageManagerListener self) {
        AtomicReference<PackageManagerListener> director = Handles.get(cPtr);
        return director == null ? null : director.get();
    }

    public static String PackageManagerListener_swigGetClassName(long cPtr, PackageManagerListener self) {
        return "PackageManagerListener";
    }

    public static long PackageManagerListener_swigGetRawPtr(long cPtr, PackageManagerListener self) {
        return cPtr;
    }

    public static void PackageManagerListener_onPackageListUpdated(long cPtr, PackageManagerListener self) {
    }

    public static void PackageManagerListener_onPackageListUpdatedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self) {
    }

    public static void PackageManagerListener_onPackageListFailed(long cPtr, PackageManagerListener self) {
    }

    public static void PackageManagerListener_onPackageListFailedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self) {
    }

    public static void PackageManagerListener_onPackageStatusChanged(long cPtr, PackageManagerListener self, String id, int version, long statusPtr, PackageStatus status) {
    }

    public static void PackageManagerListener_onPackageStatusChangedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String id, int version, long statusPtr, PackageStatus status) {
    }

    public static void PackageManagerListener_onPackageCancelled(long cPtr, PackageManagerListener self, String id, int version) {
    }

    public static void PackageManagerListener_onPackageCancelledSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String id, int version) {
    }

    public static void PackageManagerListener_onPackageUpdated(long cPtr, PackageManagerListener self, String id, int version) {
    }

    public static void PackageManagerListener_onPackageUpdatedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String id, int version) {
    }

    public static void PackageManagerListener_onPackageFailed(long cPtr, PackageManagerListener self, String id, int version, int errorType) {
    }

    public static void PackageManagerListener_onPackageFailedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String id, int version, int errorType) {
    }

    public static void PackageManagerListener_onStyleUpdated(long cPtr, PackageManagerListener self, String name) {
    }

    public static void PackageManagerListener_onStyleUpdatedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String name) {
    }

    public static void PackageManagerListener_onStyleFailed(long cPtr, PackageManagerListener self, String name) {
    }

    public static void PackageManagerListener_onStyleFailedSwigExplicitPackageManagerListener(long cPtr, PackageManagerListener self, String name) {
    }
}
