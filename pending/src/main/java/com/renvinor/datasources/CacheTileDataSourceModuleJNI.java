/*
 * Declares the native entry points for the cache tile data source, plus the static callbacks that
 * native code uses to reach the Java object. Each native method takes the raw object pointer
 * together with its Java wrapper. The SwigDirector_ methods run the other way: native code holding
 * a Java-backed object calls them, and they forward to the Java instance, so a Java subclass's
 * overrides take effect. The static initializer runs swig_module_init once, before any of these
 * are used.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;

public class CacheTileDataSourceModuleJNI {
  public final static native void delete_CacheTileDataSource(long jarg1);
  public final static native long CacheTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native long new_CacheTileDataSource(long jarg1, TileDataSource jarg1_);
  public final static native void CacheTileDataSource_notifyTilesChanged(long jarg1, CacheTileDataSource jarg1_, boolean jarg2);
  public final static native void CacheTileDataSource_notifyTilesChangedSwigExplicitCacheTileDataSource(long jarg1, CacheTileDataSource jarg1_, boolean jarg2);
  public final static native void CacheTileDataSource_clear(long jarg1, CacheTileDataSource jarg1_);
  public final static native long CacheTileDataSource_getCapacity(long jarg1, CacheTileDataSource jarg1_);
  public final static native void CacheTileDataSource_setCapacity(long jarg1, CacheTileDataSource jarg1_, long jarg2);
  public final static native String CacheTileDataSource_swigGetClassName(long jarg1, CacheTileDataSource jarg1_);
  public final static native Object CacheTileDataSource_swigGetDirectorObject(long jarg1, CacheTileDataSource jarg1_);
  public final static native void CacheTileDataSource_change_ownership(CacheTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void CacheTileDataSource_director_connect(CacheTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);

  static {
    // Runs once, when the class is first loaded, so module setup happens before the first native
    // call made through this class.
    swig_module_init();
  }
  private final static native void swig_module_init();

  public static long SwigDirector_CacheTileDataSource_loadTile(CacheTileDataSource jself, long jarg1) {
    // The incoming native tile pointer is wrapped with ownership true. TileData.getCPtr turns the
    // Java result back into a raw pointer and yields 0 when loadTile returns null.
    return TileData.getCPtr(((CacheTileDataSource)jself).loadTile(new MapTile(jarg1, true)));
  }

  /**
   * Forwards the flag unchanged to the Java instance, so a subclass's notifyTilesChanged runs when
   * native code triggers it.
   */
  public static void SwigDirector_CacheTileDataSource_notifyTilesChanged(CacheTileDataSource jself, boolean removeTiles) {
    ((CacheTileDataSource)jself).notifyTilesChanged(removeTiles);
  }

  public static void SwigDirector_CacheTileDataSource_clear(CacheTileDataSource jself) {
    ((CacheTileDataSource)jself).clear();
  }

  public static long SwigDirector_CacheTileDataSource_getCapacity(CacheTileDataSource jself) {
    // The capacity comes back to native code as the Java long returned by the possibly overridden
    // getCapacity.
    return ((CacheTileDataSource)jself).getCapacity();
  }

  public static void SwigDirector_CacheTileDataSource_setCapacity(CacheTileDataSource jself, long capacity) {
    ((CacheTileDataSource)jself).setCapacity(capacity);
  }

}
