/*
 * Declares the native entry points for the compressed cache data source and the static callbacks
 * that forward native virtual calls to the Java object. For every overridable operation there is a
 * pair: a plain native method for the virtual call, and a SwigExplicit variant that runs only this
 * class's implementation. The wrapper picks one of the two by its runtime class. The static block
 * runs swig_module_init once, when the class loads.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;

public class CompressedCacheTileDataSourceModuleJNI {
  public final static native void delete_CompressedCacheTileDataSource(long jarg1);
  public final static native long CompressedCacheTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  /**
   * Takes the cached source as both its raw pointer and its Java wrapper, and returns the new
   * object's pointer.
   */
  public final static native long new_CompressedCacheTileDataSource(long jarg1, TileDataSource jarg1_);
  public final static native String CompressedCacheTileDataSource_swigGetClassName(long jarg1, CompressedCacheTileDataSource jarg1_);
  public final static native Object CompressedCacheTileDataSource_swigGetDirectorObject(long jarg1, CompressedCacheTileDataSource jarg1_);
  public final static native void CompressedCacheTileDataSource_change_ownership(CompressedCacheTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void CompressedCacheTileDataSource_director_connect(CompressedCacheTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long CompressedCacheTileDataSource_loadTile(long jarg1, CompressedCacheTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  /**
   * Runs this class's native loadTile without dispatching to a Java override.
   */
  public final static native long CompressedCacheTileDataSource_loadTileSwigExplicitCompressedCacheTileDataSource(long jarg1, CompressedCacheTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void CompressedCacheTileDataSource_clear(long jarg1, CompressedCacheTileDataSource jarg1_);
  /**
   * Explicit clear; a subclass's super.clear() ends here.
   */
  public final static native void CompressedCacheTileDataSource_clearSwigExplicitCompressedCacheTileDataSource(long jarg1, CompressedCacheTileDataSource jarg1_);
  public final static native long CompressedCacheTileDataSource_getCapacity(long jarg1, CompressedCacheTileDataSource jarg1_);
  /**
   * Explicit getCapacity, used when the wrapper is a Java subclass.
   */
  public final static native long CompressedCacheTileDataSource_getCapacitySwigExplicitCompressedCacheTileDataSource(long jarg1, CompressedCacheTileDataSource jarg1_);
  public final static native void CompressedCacheTileDataSource_setCapacity(long jarg1, CompressedCacheTileDataSource jarg1_, long jarg2);
  /**
   * Explicit setCapacity; the capacity argument is passed through untouched.
   */
  public final static native void CompressedCacheTileDataSource_setCapacitySwigExplicitCompressedCacheTileDataSource(long jarg1, CompressedCacheTileDataSource jarg1_, long jarg2);

  static {
    swig_module_init();
  }
  private final static native void swig_module_init();

  public static long SwigDirector_CompressedCacheTileDataSource_loadTile(CompressedCacheTileDataSource jself, long jarg1) {
    // The tile pointer is wrapped as owned. The Java result goes back as its pointer, or as 0 when
    // loadTile returns null.
    return TileData.getCPtr(((CompressedCacheTileDataSource)jself).loadTile(new MapTile(jarg1, true)));
  }

  /**
   * Gives native code a way to reach a Java subclass's notifyTilesChanged.
   */
  public static void SwigDirector_CompressedCacheTileDataSource_notifyTilesChanged(CompressedCacheTileDataSource jself, boolean removeTiles) {
    ((CompressedCacheTileDataSource)jself).notifyTilesChanged(removeTiles);
  }

  /**
   * Called by native code when clear is invoked on a Java-backed object, so the Java override
   * runs.
   */
  public static void SwigDirector_CompressedCacheTileDataSource_clear(CompressedCacheTileDataSource jself) {
    ((CompressedCacheTileDataSource)jself).clear();
  }

  public static long SwigDirector_CompressedCacheTileDataSource_getCapacity(CompressedCacheTileDataSource jself) {
    // The capacity returned to native code is whatever the Java getCapacity yields.
    return ((CompressedCacheTileDataSource)jself).getCapacity();
  }

  /**
   * Forwards a capacity set from native code to the Java setCapacity.
   */
  public static void SwigDirector_CompressedCacheTileDataSource_setCapacity(CompressedCacheTileDataSource jself, long capacity) {
    ((CompressedCacheTileDataSource)jself).setCapacity(capacity);
  }

}
