/*
 * Native bindings for RenvinorOnlineTileDataSource, plus the static methods that native code calls
 * back into. The static block runs swig_module_init once when the class loads, before any native
 * method here is used. The callbacks wrap raw pointers as Java objects, call the Java instance and
 * return native pointers.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;

public class RenvinorOnlineTileDataSourceModuleJNI {
  static {
    swig_module_init();
  }

  private static  final native void swig_module_init();
  public final static native long new_RenvinorOnlineTileDataSource(String jarg1);
  public final static native long RenvinorOnlineTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_RenvinorOnlineTileDataSource(long jarg1);
  public final static native long RenvinorOnlineTileDataSource_loadTile(long jarg1, RenvinorOnlineTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long RenvinorOnlineTileDataSource_loadTileSwigExplicitRenvinorOnlineTileDataSource(long jarg1, RenvinorOnlineTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void RenvinorOnlineTileDataSource_change_ownership(RenvinorOnlineTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void RenvinorOnlineTileDataSource_director_connect(RenvinorOnlineTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String RenvinorOnlineTileDataSource_swigGetClassName(long jarg1, RenvinorOnlineTileDataSource jarg1_);
  public final static native Object RenvinorOnlineTileDataSource_swigGetDirectorObject(long jarg1, RenvinorOnlineTileDataSource jarg1_);
  /**
   * The MapTile wrapper is created owning its pointer; getCPtr maps a null TileData to zero, so a
   * missing tile reaches native code as zero.
   */
  public static long SwigDirector_RenvinorOnlineTileDataSource_loadTile(RenvinorOnlineTileDataSource jself, long jarg1) {
    return TileData.getCPtr(jself.loadTile(new MapTile(jarg1, true)));
  }
  /**
   * Forwards the flag unchanged to the Java object's notifyTilesChanged.
   */
  public static void SwigDirector_RenvinorOnlineTileDataSource_notifyTilesChanged(RenvinorOnlineTileDataSource jself, boolean suppressRefresh) {
    jself.notifyTilesChanged(suppressRefresh);
  }
}
