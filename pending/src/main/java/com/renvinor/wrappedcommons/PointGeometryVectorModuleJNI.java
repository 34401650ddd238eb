/*
 * Native bindings for PointGeometryVector. Each operation receives the vector's address and
 * wrapper, and add and set also receive the element's address and object.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.PointGeometry;

/**
 * Declared without public, so only classes in com.renvinor.wrappedcommons can call these methods,
 * unlike the other module classes here.
 */
class PointGeometryVectorModuleJNI {
  public final static native long new_PointGeometryVector__SWIG_0();
  public final static native long new_PointGeometryVector__SWIG_1(long jarg1);
  public final static native long PointGeometryVector_size(long jarg1, PointGeometryVector jarg1_);
  public final static native long PointGeometryVector_capacity(long jarg1, PointGeometryVector jarg1_);
  public final static native void PointGeometryVector_reserve(long jarg1, PointGeometryVector jarg1_, long jarg2);
  public final static native boolean PointGeometryVector_isEmpty(long jarg1, PointGeometryVector jarg1_);
  public final static native void PointGeometryVector_clear(long jarg1, PointGeometryVector jarg1_);
  public final static native void PointGeometryVector_add(long jarg1, PointGeometryVector jarg1_, long jarg2, PointGeometry jarg2_);
  public final static native long PointGeometryVector_get(long jarg1, PointGeometryVector jarg1_, int jarg2);
  public final static native void PointGeometryVector_set(long jarg1, PointGeometryVector jarg1_, int jarg2, long jarg3, PointGeometry jarg3_);
  /**
   * Frees the vector at the given address. PointGeometryVector clears its ownership flag first, so
   * each wrapper calls this at most once.
   */
  public final static native void delete_PointGeometryVector(long jarg1);
}
