/*
 * Native entry points for TileLayer, each taking the layer pointer plus its proxy. The
 * substitution policy crosses as the int from TileSubstitutionPolicy.swigValue. The calculations
 * return raw pointers to new native MapTile or MapPos values, which the proxy wraps as owners.
 * MapPos and MapTile arguments are passed both as a pointer and as the Java object.
 */
package com.renvinor.layers;

import com.renvinor.core.MapPos;
import com.renvinor.core.MapTile;

public class TileLayerModuleJNI {
  public final static native long TileLayer_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_TileLayer(long jarg1);
  /**
   * Returns a raw data source pointer; the proxy maps zero to null.
   */
  public final static native long TileLayer_getDataSource(long jarg1, TileLayer jarg1_);
  public final static native boolean TileLayer_isPreloading(long jarg1, TileLayer jarg1_);
  public final static native void TileLayer_setPreloading(long jarg1, TileLayer jarg1_, boolean jarg2);
  public final static native int TileLayer_getTileSubstitutionPolicy(long jarg1, TileLayer jarg1_);
  public final static native void TileLayer_setTileSubstitutionPolicy(long jarg1, TileLayer jarg1_, int jarg2);
  public final static native float TileLayer_getZoomLevelBias(long jarg1, TileLayer jarg1_);
  public final static native void TileLayer_setZoomLevelBias(long jarg1, TileLayer jarg1_, float jarg2);
  public final static native long TileLayer_calculateMapTile(long jarg1, TileLayer jarg1_, long jarg2, MapPos jarg2_, int jarg3);
  public final static native long TileLayer_calculateMapTileOrigin(long jarg1, TileLayer jarg1_, long jarg2, MapTile jarg2_);
  public final static native void TileLayer_clearTileCaches(long jarg1, TileLayer jarg1_, boolean jarg2);
  public final static native boolean TileLayer_isUpdateInProgress(long jarg1, TileLayer jarg1_);
  public final static native String TileLayer_swigGetClassName(long jarg1, TileLayer jarg1_);
  public final static native Object TileLayer_swigGetDirectorObject(long jarg1, TileLayer jarg1_);
}
