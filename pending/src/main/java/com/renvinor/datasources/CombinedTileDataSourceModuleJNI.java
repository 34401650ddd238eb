/*
 * Declares the native entry points for the combined tile data source and the callbacks through
 * which native code reaches the Java object. Each instance method passes the raw pointer along
 * with its Java wrapper. The loadTile pair splits into a virtual call and an explicit base call,
 * used by the wrapper according to its runtime class. swig_module_init runs once, at class load.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;

public class CombinedTileDataSourceModuleJNI {
  public final static native void delete_CombinedTileDataSource(long jarg1);
  public final static native long CombinedTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  /**
   * Each source goes in as both its raw pointer and its Java wrapper, followed by the operator as
   * a plain int.
   */
  public final static native long new_CombinedTileDataSource(long jarg1, TileDataSource jarg1_, long jarg2, TileDataSource jarg2_, int jarg3);
  public final static native String CombinedTileDataSource_swigGetClassName(long jarg1, CombinedTileDataSource jarg1_);
  public final static native Object CombinedTileDataSource_swigGetDirectorObject(long jarg1, CombinedTileDataSource jarg1_);
  public final static native void CombinedTileDataSource_change_ownership(CombinedTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void CombinedTileDataSource_director_connect(CombinedTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long CombinedTileDataSource_loadTile(long jarg1, CombinedTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  /**
   * Calls this class's own native implementation directly, bypassing any Java override.
   */
  public final static native long CombinedTileDataSource_loadTileSwigExplicitCombinedTileDataSource(long jarg1, CombinedTileDataSource jarg1_, long jarg2, MapTile jarg2_);

  static {
    swig_module_init();
  }
  private final static native void swig_module_init();

  public static long SwigDirector_CombinedTileDataSource_loadTile(CombinedTileDataSource jself, long jarg1) {
    // The native tile pointer is wrapped as owned. A null result from the Java loadTile is
    // returned as pointer 0.
    return TileData.getCPtr(((CombinedTileDataSource)jself).loadTile(new MapTile(jarg1, true)));
  }

  /**
   * Lets native code reach a Java subclass's notifyTilesChanged. No declaration for it appears in
   * this class's native list.
   */
  public static void SwigDirector_CombinedTileDataSource_notifyTilesChanged(CombinedTileDataSource jself, boolean removeTiles) {
    ((CombinedTileDataSource)jself).notifyTilesChanged(removeTiles);
  }

}
