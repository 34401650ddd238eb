/*
 * Answers questions about a package's tile coverage: its string form, maximum zoom level, bounding
 * polygon in a given projection, and the status of a single tile. JNI results are turned into Java
 * values: a pointer becomes an owned MultiPolygonGeometry and an int becomes a PackageTileStatus.
 */
package com.rallevia.packagemanager;

import com.rallevia.core.MapTile;
import com.rallevia.geometry.MultiPolygonGeometry;
import com.rallevia.projections.Projection;

public class PackageTileMask {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageTileMaskModuleJNI.delete_PackageTileMask(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Equality and hashCode both come from swigGetRawPtr, with the hash keeping its low 32 bits.
   */
  @SuppressWarnings("deprecation")
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof PackageTileMask)
      equal = (((PackageTileMask)obj).swigGetRawPtr() == this.swigGetRawPtr());
    return equal;
  }

  @SuppressWarnings("deprecation")
  public int hashCode() {
    return (int)this.swigGetRawPtr();
  }

  public String getStringValue() {
    return PackageTileMaskModuleJNI.PackageTileMask_getStringValue(swigCPtr, this);
  }

  public int getMaxZoomLevel() {
    return PackageTileMaskModuleJNI.PackageTileMask_getMaxZoomLevel(swigCPtr, this);
  }

  /**
   * A zero pointer from the JNI side yields null. Otherwise
   * MultiPolygonGeometry.swigCreatePolymorphicInstance picks the geometry's concrete class, and
   * the wrapper owns it.
   */
  public MultiPolygonGeometry getBoundingPolygon(Projection proj) {
    long cPtr = PackageTileMaskModuleJNI.PackageTileMask_getBoundingPolygon(swigCPtr, this, Projection.getCPtr(proj), proj);
    return (cPtr == 0) ? null : MultiPolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * An int with no matching constant makes PackageTileStatus.swigToEnum throw
   * IllegalArgumentException.
   */
  public PackageTileStatus getTileStatus(MapTile tile) {
    return PackageTileStatus.swigToEnum(PackageTileMaskModuleJNI.PackageTileMask_getTileStatus(swigCPtr, this, MapTile.getCPtr(tile), tile));
  }

  public long swigGetRawPtr() {
    return PackageTileMaskModuleJNI.PackageTileMask_swigGetRawPtr(swigCPtr, this);
  }

}
