/*
 * Native entry points for TileLoadListener, plus the static methods that native code calls on
 * director objects. Those callbacks dispatch virtually, so a Java subclass's overrides of the
 * event methods run. The static initializer runs swig_module_init when the class is first loaded,
 * before any native method of this class can be used.
 */
package com.renvinor.layers;

public class TileLoadListenerModuleJNI {
  public final static native void delete_TileLoadListener(long jarg1);
  public final static native void TileLoadListener_onVisibleTilesLoaded(long jarg1, TileLoadListener jarg1_);
  public final static native void TileLoadListener_onPreloadingTilesLoaded(long jarg1, TileLoadListener jarg1_);
  public final static native String TileLoadListener_swigGetClassName(long jarg1, TileLoadListener jarg1_);
  public final static native Object TileLoadListener_swigGetDirectorObject(long jarg1, TileLoadListener jarg1_);
  public final static native long new_TileLoadListener();
  /**
   * The proxy's constructor passes its current swigCMemOwn as mem_own and always passes true for
   * weak_global.
   */
  public final static native void TileLoadListener_director_connect(TileLoadListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void TileLoadListener_change_ownership(TileLoadListener obj, long cptr, boolean take_or_release);

  // Callbacks invoked from native code on director objects
  public static void SwigDirector_TileLoadListener_onVisibleTilesLoaded(TileLoadListener self) {
    self.onVisibleTilesLoaded();
  }

  public static void SwigDirector_TileLoadListener_onPreloadingTilesLoaded(TileLoadListener self) {
    self.onPreloadingTilesLoaded();
  }

  static {
    swig_module_init();
  }

  private final static native void swig_module_init();
}
