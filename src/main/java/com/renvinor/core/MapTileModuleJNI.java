/*
 * Declares the native functions behind MapTile. The constructor takes four ints and returns an
 * address, and each accessor reads one field from the object at jarg1.
 */
package com.renvinor.core;

public class MapTileModuleJNI {
  /**
   * Argument order matches the MapTile constructor: x, y, zoom, frameNr.
   */
  public final static native long new_MapTile(int jarg1, int jarg2, int jarg3, int jarg4);
  public final static native void delete_MapTile(long jarg1);
  public final static native boolean MapTile_equalsInternal(long jarg1, MapTile jarg1_, long jarg2, MapTile jarg2_);
  public final static native int MapTile_getX(long jarg1, MapTile jarg1_);
  public final static native int MapTile_getY(long jarg1, MapTile jarg1_);
  public final static native int MapTile_getZoom(long jarg1, MapTile jarg1_);
  public final static native int MapTile_getFrameNr(long jarg1, MapTile jarg1_);
  /**
   * The only long-valued accessor here.
   */
  public final static native long MapTile_getTileId(long jarg1, MapTile jarg1_);
  public final static native int MapTile_hashCodeInternal(long jarg1, MapTile jarg1_);
  public final static native String MapTile_toString(long jarg1, MapTile jarg1_);
}
