/*
 * Native bindings for PackageManagerTileDataSource, plus the static hooks that native code invokes
 * on a connected Java object. swig_module_init runs once when the class loads, before any other
 * native call. The loadTile hook wraps the incoming tile pointer, calls the Java method and
 * returns the native pointer of the result.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.packagemanager.PackageManager;

public class PackageManagerTileDataSourceModuleJNI {
  static {
    swig_module_init();
  }

  private static  final native void swig_module_init();
  public final static native long new_PackageManagerTileDataSource(long jarg1, PackageManager jarg1_);
  public final static native long PackageManagerTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PackageManagerTileDataSource(long jarg1);
  public final static native long PackageManagerTileDataSource_loadTile(long jarg1, PackageManagerTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long PackageManagerTileDataSource_loadTileSwigExplicitPackageManagerTileDataSource(long jarg1, PackageManagerTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void PackageManagerTileDataSource_change_ownership(PackageManagerTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void PackageManagerTileDataSource_director_connect(PackageManagerTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String PackageManagerTileDataSource_swigGetClassName(long jarg1, PackageManagerTileDataSource jarg1_);
  public final static native Object PackageManagerTileDataSource_swigGetDirectorObject(long jarg1, PackageManagerTileDataSource jarg1_);
  /**
   * Returns zero when the Java loadTile gives null, since getCPtr maps null to zero.
   */
  public static long SwigDirector_PackageManagerTileDataSource_loadTile(PackageManagerTileDataSource jself, long jarg1) {
    return TileData.getCPtr(jself.loadTile(new MapTile(jarg1, true)));
  }
  /**
   * Passes suppressRefresh through unchanged to the Java object.
   */
  public static void SwigDirector_PackageManagerTileDataSource_notifyTilesChanged(PackageManagerTileDataSource jself, boolean suppressRefresh) {
    jself.notifyTilesChanged(suppressRefresh);
  }
}
