/*
 * Wraps a native frustum object by its address and forwards each containment or intersection test
 * to native code, returning its boolean answer. The wrapper frees the native object on delete or
 * finalization only when it owns it. Equality and hashing are defined by the native object's raw
 * address.
 */
package com.rallevia.graphics;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;

public class Frustum {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Frustum(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Frustum obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public long swigGetRawPtr() {
    return FrustumModuleJNI.Frustum_swigGetRawPtr(swigCPtr, this);
  }
  
  public boolean circleIntersects(MapPos center, double radius) {
    return FrustumModuleJNI.Frustum_circleIntersects(swigCPtr, this, MapPos.getCPtr(center), center, radius);
  }
  
  public boolean cuboidIntersects(MapBounds bounds) {
    return FrustumModuleJNI.Frustum_cuboidIntersects(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }
  
  /**
   * Synchronized and idempotent: the native object is freed at most once and only while owned. The
   * zeroed pointer makes later calls, including the one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FrustumModuleJNI.delete_Frustum(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Frustum) {
      equal = ((Frustum)obj).swigGetRawPtr() == this.swigGetRawPtr();
    }
    return equal;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Keeps only the low 32 bits of the raw address, so 0x100000010 hashes to 16. Wrappers that are
   * equal by address therefore hash alike.
   */
  public int hashCode() {
    return (int)swigGetRawPtr();
  }
  
  public boolean pointInside(MapPos point) {
    return FrustumModuleJNI.Frustum_pointInside(swigCPtr, this, MapPos.getCPtr(point), point);
  }
  
  public boolean sphereIntersects(MapPos center, double radius) {
    return FrustumModuleJNI.Frustum_sphereIntersects(swigCPtr, this, MapPos.getCPtr(center), center, radius);
  }
  
  public boolean squareIntersects(MapBounds bounds) {
    return FrustumModuleJNI.Frustum_squareIntersects(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }
}
