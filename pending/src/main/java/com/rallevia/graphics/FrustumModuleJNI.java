/*
 * Declares the native entry points behind Frustum. Each method that takes an object receives both
 * its raw pointer and its Java wrapper, so the wrapper stays reachable for the length of the call.
 * delete_Frustum takes only the pointer.
 */
package com.rallevia.graphics;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;

public class FrustumModuleJNI {
  public final static native long Frustum_swigGetRawPtr(long jarg1, Frustum jarg1_);
  public final static native boolean Frustum_circleIntersects(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_, double jarg3);
  public final static native boolean Frustum_cuboidIntersects(long jarg1, Frustum jarg1_, long jarg2, MapBounds jarg2_);
  public final static native void delete_Frustum(long jarg1);
  public final static native boolean Frustum_pointInside(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_);
  public final static native boolean Frustum_sphereIntersects(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_, double jarg3);
  public final static native boolean Frustum_squareIntersects(long jarg1, Frustum jarg1_, long jarg2, MapBounds jarg2_);
}
