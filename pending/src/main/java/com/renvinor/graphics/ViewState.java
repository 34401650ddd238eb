/*
 * Read-only wrapper over a native camera and viewport state. No public way to create one appears
 * here, so instances come from the pointer constructor. Every getter queries native code afresh
 * instead of caching. Scalars such as zoom, tilt, field of view and pixel density come back as
 * primitives, while positions, the up vector and the frustum are returned as new wrappers that own
 * their native objects. The projection mode crosses as an int mapped through
 * ProjectionMode.swigToEnum.
 */
package com.renvinor.graphics;

import com.renvinor.components.ProjectionMode;
import com.renvinor.core.MapPos;
import com.renvinor.core.MapVec;

public class ViewState {
  /**
   * Native address; after delete it is 0, and getters then pass 0 to native code.
   */
  private long swigCPtr;
  /**
   * Controls whether delete frees the native state or only forgets the address.
   */
  protected boolean swigCMemOwn;
  
  public ViewState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ViewState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clears ownership before the native free and zeroes the address, so repeated calls and a later
   * finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ViewStateModuleJNI.delete_ViewState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Compares native addresses, so two states with equal values held in different native objects
   * are unequal.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof ViewState)
      equal = (((ViewState)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public MapPos getCameraPos()
  {
    // The returned address is wrapped as owned with no 0 check, unlike Bitmap's results, so the
    // MapPos frees that native object when deleted or finalized.
    return new MapPos(ViewStateModuleJNI.ViewState_getCameraPos(swigCPtr, this), true);
  }
  
  public MapPos getFocusPos()
  {
    return new MapPos(ViewStateModuleJNI.ViewState_getFocusPos(swigCPtr, this), true);
  }
  
  public MapVec getUpVec()
  {
    return new MapVec(ViewStateModuleJNI.ViewState_getUpVec(swigCPtr, this), true);
  }
  
  /**
   * Returns the native flag as is; nothing on the Java side reads or resets it.
   */
  public boolean isCameraChanged()
  {
    return ViewStateModuleJNI.ViewState_isCameraChanged(swigCPtr, this);
  }
  
  public float getRotation()
  {
    return ViewStateModuleJNI.ViewState_getRotation(swigCPtr, this);
  }
  
  public float getTilt()
  {
    return ViewStateModuleJNI.ViewState_getTilt(swigCPtr, this);
  }
  
  public float getZoom()
  {
    return ViewStateModuleJNI.ViewState_getZoom(swigCPtr, this);
  }
  
  public float get2PowZoom()
  {
    return ViewStateModuleJNI.ViewState_get2PowZoom(swigCPtr, this);
  }
  
  public float getZoom0Distance()
  {
    return ViewStateModuleJNI.ViewState_getZoom0Distance(swigCPtr, this);
  }
  
  public float getNormalizedResolution()
  {
    return ViewStateModuleJNI.ViewState_getNormalizedResolution(swigCPtr, this);
  }
  
  public int getWidth()
  {
    return ViewStateModuleJNI.ViewState_getWidth(swigCPtr, this);
  }
  
  public int getHeight()
  {
    return ViewStateModuleJNI.ViewState_getHeight(swigCPtr, this);
  }
  
  public float getHalfWidth()
  {
    return ViewStateModuleJNI.ViewState_getHalfWidth(swigCPtr, this);
  }
  
  public float getHalfHeight()
  {
    return ViewStateModuleJNI.ViewState_getHalfHeight(swigCPtr, this);
  }
  
  public float getAspectRatio()
  {
    return ViewStateModuleJNI.ViewState_getAspectRatio(swigCPtr, this);
  }
  
  public double getNear()
  {
    return ViewStateModuleJNI.ViewState_getNear(swigCPtr, this);
  }
  
  public double getFar()
  {
    return ViewStateModuleJNI.ViewState_getFar(swigCPtr, this);
  }
  
  public int getFOVY()
  {
    return ViewStateModuleJNI.ViewState_getFOVY(swigCPtr, this);
  }
  
  public float getHalfFOVY()
  {
    return ViewStateModuleJNI.ViewState_getHalfFOVY(swigCPtr, this);
  }
  
  public double getTanHalfFOVY()
  {
    return ViewStateModuleJNI.ViewState_getTanHalfFOVY(swigCPtr, this);
  }
  
  public double getCosHalfFOVY()
  {
    return ViewStateModuleJNI.ViewState_getCosHalfFOVY(swigCPtr, this);
  }
  
  public double getTanHalfFOVX()
  {
    return ViewStateModuleJNI.ViewState_getTanHalfFOVX(swigCPtr, this);
  }
  
  public double getCosHalfFOVXY()
  {
    return ViewStateModuleJNI.ViewState_getCosHalfFOVXY(swigCPtr, this);
  }
  
  public float getDPToPX()
  {
    return ViewStateModuleJNI.ViewState_getDPToPX(swigCPtr, this);
  }
  
  public float getDPI()
  {
    return ViewStateModuleJNI.ViewState_getDPI(swigCPtr, this);
  }
  
  public float getUnitToPXCoef()
  {
    return ViewStateModuleJNI.ViewState_getUnitToPXCoef(swigCPtr, this);
  }
  
  public float getUnitToDPCoef()
  {
    return ViewStateModuleJNI.ViewState_getUnitToDPCoef(swigCPtr, this);
  }
  
  public ProjectionMode getProjectionMode()
  {
    // The native int is converted through ProjectionMode.swigToEnum, with no range check here.
    return ProjectionMode.swigToEnum(ViewStateModuleJNI.ViewState_getProjectionMode(swigCPtr, this));
  }
  
  public Frustum getFrustum()
  {
    // Wrapped as owned like the positions, so each call yields a Frustum whose delete frees its
    // own native object.
    return new Frustum(ViewStateModuleJNI.ViewState_getFrustum(swigCPtr, this), true);
  }
  
  public int getScreenWidth()
  {
    return ViewStateModuleJNI.ViewState_getScreenWidth(swigCPtr, this);
  }
  
  public int getScreenHeight()
  {
    return ViewStateModuleJNI.ViewState_getScreenHeight(swigCPtr, this);
  }
  
}
