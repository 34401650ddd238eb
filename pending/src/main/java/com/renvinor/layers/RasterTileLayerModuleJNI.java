/*
 * Native entry points for RasterTileLayer. Apart from the constructor, the first long is the
 * native layer pointer, followed by the proxy itself. Object arguments such as the data source or
 * listener are likewise passed both as a native pointer and as the Java object. Values cross the
 * boundary unconverted, so the texture cache capacity is a plain long, and the listener getter
 * returns a raw pointer that the proxy wraps.
 */
package com.renvinor.layers;

import com.renvinor.datasources.TileDataSource;

public class RasterTileLayerModuleJNI {
  public final static native long RasterTileLayer_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_RasterTileLayer(long jarg1);
  /**
   * Here jarg1 is the data source pointer, not a layer pointer, since the layer does not exist
   * yet.
   */
  public final static native long new_RasterTileLayer(long jarg1, TileDataSource jarg1_);
  public final static native float RasterTileLayer_getOpacity(long jarg1, RasterTileLayer jarg1_);
  public final static native void RasterTileLayer_setOpacity(long jarg1, RasterTileLayer jarg1_, float jarg2);
  public final static native int RasterTileLayer_getFrameNr(long jarg1, RasterTileLayer jarg1_);
  public final static native void RasterTileLayer_setFrameNr(long jarg1, RasterTileLayer jarg1_, int jarg2);
  public final static native boolean RasterTileLayer_isSynchronizedRefresh(long jarg1, RasterTileLayer jarg1_);
  public final static native void RasterTileLayer_setSynchronizedRefresh(long jarg1, RasterTileLayer jarg1_, boolean jarg2);
  public final static native long RasterTileLayer_getTileLoadListener(long jarg1, RasterTileLayer jarg1_);
  public final static native void RasterTileLayer_setTileLoadListener(long jarg1, RasterTileLayer jarg1_, long jarg2, TileLoadListener jarg2_);
  public final static native long RasterTileLayer_getTextureCacheCapacity(long jarg1, RasterTileLayer jarg1_);
  public final static native void RasterTileLayer_setTextureCacheCapacity(long jarg1, RasterTileLayer jarg1_, long jarg2);
  public final static native void RasterTileLayer_clearTileCaches(long jarg1, RasterTileLayer jarg1_, boolean jarg2);
  public final static native String RasterTileLayer_swigGetClassName(long jarg1, RasterTileLayer jarg1_);
  public final static native Object RasterTileLayer_swigGetDirectorObject(long jarg1, RasterTileLayer jarg1_);
}
