/*
 * Wraps a native view frustum and answers visibility tests for points, circles, spheres and boxes
 * given as MapPos and MapBounds. Each test forwards the frustum's address and each argument's
 * address to FrustumModuleJNI. ViewState.getFrustum is one source of owned instances, and the
 * public constructor is another.
 */
package com.renvinor.graphics;

import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;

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
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FrustumModuleJNI.delete_Frustum(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Compares native addresses, so two frustums with identical contents but separate native objects
   * are unequal.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Frustum)
      equal = (((Frustum)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    // Truncates the address to its low 32 bits.
    return (int)swigCPtr;
  }
  
  public Frustum()
  {
    this(FrustumModuleJNI.new_Frustum(), true);
  }
  
  public boolean pointInside(MapPos point)
  {
    // A null point is sent as address 0 through MapPos.getCPtr, together with the null reference.
    return FrustumModuleJNI.Frustum_pointInside(swigCPtr, this, MapPos.getCPtr(point), point);
  }
  
  public boolean circleIntersects(MapPos center, double radius)
  {
    return FrustumModuleJNI.Frustum_circleIntersects(swigCPtr, this, MapPos.getCPtr(center), center, radius);
  }
  
  public boolean sphereIntersects(MapPos center, double radius)
  {
    return FrustumModuleJNI.Frustum_sphereIntersects(swigCPtr, this, MapPos.getCPtr(center), center, radius);
  }
  
  public boolean squareIntersects(MapBounds boundingBox)
  {
    return FrustumModuleJNI.Frustum_squareIntersects(swigCPtr, this, MapBounds.getCPtr(boundingBox), boundingBox);
  }
  
  public boolean cuboidIntersects(MapBounds boundingBox)
  {
    return FrustumModuleJNI.Frustum_cuboidIntersects(swigCPtr, this, MapBounds.getCPtr(boundingBox), boundingBox);
  }
  
}
