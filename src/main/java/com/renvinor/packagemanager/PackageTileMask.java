/*
 * Wraps a native tile mask, exposing its string form, its maximum zoom level and per-tile status
 * lookups. Each query forwards the native pointer and this wrapper to PackageTileMaskModuleJNI.
 * getTileStatus converts the returned integer with PackageTileStatus.swigToEnum, which throws
 * IllegalArgumentException for an unknown value.
 */
package com.renvinor.packagemanager;

import com.rallevia.packagemanager.PackageTileStatus;

/**
 * A package tile mask.
 * The tile mask is used to check whether a specific vector tile is present in the vector package, 
 * without having to open the package and search for actual data.
*/
public class PackageTileMask {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public PackageTileMask(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageTileMask obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native mask only if owned, then zeroes the pointer so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageTileMaskModuleJNI.delete_PackageTileMask(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof PackageTileMask) {
      return ((PackageTileMask)obj).swigCPtr == this.swigCPtr;
    }
    return false;
  }

  public int hashCode() {
    return (int)swigCPtr;
  }

  public String getStringValue() {
    return PackageTileMaskModuleJNI.PackageTileMask_getStringValue(swigCPtr, this);
  }

  public int getMaxZoomLevel() {
    return PackageTileMaskModuleJNI.PackageTileMask_getMaxZoomLevel(swigCPtr, this);
  }

  public PackageTileStatus getTileStatus(int tileX, int tileY, int zoom) {
    // Coordinates and zoom go to native code unchanged; the Java side does no range check.
    return PackageTileStatus.swigToEnum(PackageTileMaskModuleJNI.PackageTileMask_getTileStatus(swigCPtr, this, tileX, tileY, zoom));
  }

}
