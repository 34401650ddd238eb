/*
 * Lists the native functions that PolygonGeometryVector forwards to. Each function takes the
 * list's address and the calling wrapper, so the wrapper stays reachable during the call. Elements
 * passed in arrive as a native address plus a PolygonGeometry wrapper. The get function returns a
 * bare address, and PolygonGeometryVector turns a zero address into null.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.PolygonGeometry;

public class PolygonGeometryVectorModuleJNI {
  public final static native long new_PolygonGeometryVector__SWIG_0();
  /**
   * jarg1 is the capacity passed in by PolygonGeometryVector(long capacity).
   */
  public final static native long new_PolygonGeometryVector__SWIG_1(long jarg1);
  public final static native long PolygonGeometryVector_size(long jarg1, PolygonGeometryVector jarg1_);
  public final static native long PolygonGeometryVector_capacity(long jarg1, PolygonGeometryVector jarg1_);
  public final static native void PolygonGeometryVector_reserve(long jarg1, PolygonGeometryVector jarg1_, long jarg2);
  public final static native boolean PolygonGeometryVector_isEmpty(long jarg1, PolygonGeometryVector jarg1_);
  public final static native void PolygonGeometryVector_clear(long jarg1, PolygonGeometryVector jarg1_);
  public final static native void PolygonGeometryVector_add(long jarg1, PolygonGeometryVector jarg1_, long jarg2, PolygonGeometry jarg2_);
  public final static native long PolygonGeometryVector_get(long jarg1, PolygonGeometryVector jarg1_, int jarg2);
  public final static native void PolygonGeometryVector_set(long jarg1, PolygonGeometryVector jarg1_, int jarg2, long jarg3, PolygonGeometry jarg3_);
  public final static native void delete_PolygonGeometryVector(long jarg1);
}
