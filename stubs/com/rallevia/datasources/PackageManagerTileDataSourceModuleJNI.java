/*
 * Stand-in for the native side of PackageManagerTileDataSource (the map SDK's native library is
 * not served here): its pointer is a handle to the package manager it serves from. The
 * stand-in's packages are not decoded into tiles (the map view draws none), so loadTile gives 0.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapTile;
import com.rallevia.packagemanager.PackageManager;
import com.rallevia.utils.Handles;

public class PackageManagerTileDataSourceModuleJNI {
    public static long new_PackageManagerTileDataSource(long packageManagerPtr, PackageManager packageManager) {
        return Handles.put(new Object[]{packageManager, null});
    }

    public static void PackageManagerTileDataSource_director_connect(PackageManagerTileDataSource self, long cPtr, boolean own, boolean weak) {
        ((Object[]) Handles.get(cPtr))[1] = self;
    }

    public static void PackageManagerTileDataSource_change_ownership(PackageManagerTileDataSource self, long cPtr, boolean take) {
    }

    public static void delete_PackageManagerTileDataSource(long cPtr) {
        Handles.remove(cPtr);
    }

    public static Object PackageManagerTileDataSource_swigGetDirectorObject(long cPtr, PackageManagerTileDataSource self) {
        return ((Object[]) Handles.get(cPtr))[1];
    }

    public static String PackageManagerTileDataSource_swigGetClassName(long cPtr, PackageManagerTileDataSource self) {
        return "PackageManagerTileDataSource";
    }

    public static long PackageManagerTileDataSource_swigGetRawPtr(long cPtr, PackageManagerTileDataSource self) {
        return cPtr;
    }

    public static long PackageManagerTileDataSource_getPackageManager(long cPtr, PackageManagerTileDataSource self) {
        return PackageManager.getCPtr((PackageManager) ((Object[]) Handles.get(cPtr))[0]);
    }

    public static long PackageManagerTileDataSource_loadTile(long cPtr, PackageManagerTileDataSource self, long tilePtr, MapTile tile) {
        return 0;
    }

    public static long PackageManagerTileDataSource_loadTileSwigExplicitPackageManagerTileDataSource(long cPtr, PackageManagerTileDataSource self, long tilePtr, MapTile tile) {
        return 0;
    }
}
