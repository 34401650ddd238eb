/*
 * Declares the native entry points behind ViewState. Every getter takes the state's address and
 * its wrapper. Scalar getters return primitives directly, while the position, up vector and
 * frustum getters return a native address that the caller wraps as owned. No constructor entry is
 * declared here, only delete_ViewState.
 */
package com.renvinor.graphics;

public class ViewStateModuleJNI {
  /**
   * ViewState.getCameraPos wraps this address as an owned MapPos without checking for 0.
   */
  public final static native long ViewState_getCameraPos(long jarg1, ViewState jarg1_);
  
  public final static native long ViewState_getFocusPos(long jarg1, ViewState jarg1_);
  
  public final static native long ViewState_getUpVec(long jarg1, ViewState jarg1_);
  
  /**
   * Returned as is; the Java side keeps no copy of the flag.
   */
  public final static native boolean ViewState_isCameraChanged(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getRotation(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getTilt(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getZoom(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_get2PowZoom(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getZoom0Distance(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getNormalizedResolution(long jarg1, ViewState jarg1_);
  
  public final static native int ViewState_getWidth(long jarg1, ViewState jarg1_);
  
  public final static native int ViewState_getHeight(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getHalfWidth(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getHalfHeight(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getAspectRatio(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getNear(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getFar(long jarg1, ViewState jarg1_);
  
  public final static native int ViewState_getFOVY(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getHalfFOVY(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getTanHalfFOVY(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getCosHalfFOVY(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getTanHalfFOVX(long jarg1, ViewState jarg1_);
  
  public final static native double ViewState_getCosHalfFOVXY(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getDPToPX(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getDPI(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getUnitToPXCoef(long jarg1, ViewState jarg1_);
  
  public final static native float ViewState_getUnitToDPCoef(long jarg1, ViewState jarg1_);
  
  /**
   * Returns the raw int that ViewState converts through ProjectionMode.swigToEnum.
   */
  public final static native int ViewState_getProjectionMode(long jarg1, ViewState jarg1_);
  
  /**
   * The returned address becomes an owned Frustum in ViewState.getFrustum.
   */
  public final static native long ViewState_getFrustum(long jarg1, ViewState jarg1_);
  
  public final static native int ViewState_getScreenWidth(long jarg1, ViewState jarg1_);
  
  public final static native int ViewState_getScreenHeight(long jarg1, ViewState jarg1_);
  
  /**
   * Frees the native state; ViewState.delete calls it only while it still owns the address.
   */
  public final static native void delete_ViewState(long jarg1);
  
}
