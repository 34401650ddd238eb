/*
 * Wraps a native tile key built from x, y, zoom and frame number, all ints. The getters, a long
 * tile id, equality, hash and text are all fetched from the native object through
 * MapTileModuleJNI. Ownership follows the same rule as the other wrappers: an owning wrapper frees
 * its object once, on delete or finalize.
 */
package com.renvinor.core;

public class MapTile {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public MapTile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapTile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before freeing makes repeated delete calls harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapTileModuleJNI.delete_MapTile(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    // Equal only to another MapTile whose native comparison succeeds.
    boolean equal = false;
    if (obj instanceof MapTile)
      equal = equalsInternal((MapTile)obj);
    return equal;
  }
  
  @Override
  public int hashCode() {
    return hashCodeInternal();
  }
  
  /**
   * The only value constructor; all four ints are passed unchanged to native code.
   */
  public MapTile(int x, int y, int zoom, int frameNr) {
    this(MapTileModuleJNI.new_MapTile(x, y, zoom, frameNr), true);
  }

  private boolean equalsInternal(MapTile tile) {
    return MapTileModuleJNI.MapTile_equalsInternal(swigCPtr, this, MapTile.getCPtr(tile), tile);
  }

  public int getX() {
    return MapTileModuleJNI.MapTile_getX(swigCPtr, this);
  }

  public int getY() {
    return MapTileModuleJNI.MapTile_getY(swigCPtr, this);
  }

  public int getZoom() {
    return MapTileModuleJNI.MapTile_getZoom(swigCPtr, this);
  }

  public int getFrameNr() {
    return MapTileModuleJNI.MapTile_getFrameNr(swigCPtr, this);
  }

  /**
   * Returned as a long, unlike the int getters.
   */
  public long getTileId() {
    return MapTileModuleJNI.MapTile_getTileId(swigCPtr, this);
  }

  private int hashCodeInternal() {
    return MapTileModuleJNI.MapTile_hashCodeInternal(swigCPtr, this);
  }

  public String toString() {
    return MapTileModuleJNI.MapTile_toString(swigCPtr, this);
  }
}
