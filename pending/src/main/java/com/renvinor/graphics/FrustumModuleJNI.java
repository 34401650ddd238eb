/*
 * Declares the native entry points behind Frustum. Each test takes the frustum's address and
 * wrapper, then the argument's address and wrapper, plus a radius for the circle and sphere tests,
 * and returns the native boolean directly.
 */
package com.renvinor.graphics;

import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;

public class FrustumModuleJNI {
  public final static native long new_Frustum();
  
  public final static native boolean Frustum_pointInside(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_);
  
  public final static native boolean Frustum_circleIntersects(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_, double jarg3);
  
  public final static native boolean Frustum_sphereIntersects(long jarg1, Frustum jarg1_, long jarg2, MapPos jarg2_, double jarg3);
  
  public final static native boolean Frustum_squareIntersects(long jarg1, Frustum jarg1_, long jarg2, MapBounds jarg2_);
  
  public final static native boolean Frustum_cuboidIntersects(long jarg1, Frustum jarg1_, long jarg2, MapBounds jarg2_);
  
  public final static native void delete_Frustum(long jarg1);
  
}
