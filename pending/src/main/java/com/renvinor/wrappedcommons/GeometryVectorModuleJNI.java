/*
 * Declares the native entry points behind GeometryVector: creation, size and capacity queries,
 * reserve, clear, element access and deletion. Every call on an existing vector takes the vector's
 * raw address first and the Java wrapper second, and element calls also take the element's address
 * and its wrapper.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.Geometry;

public class GeometryVectorModuleJNI {
  public final static native long new_GeometryVector__SWIG_0();
  public final static native long new_GeometryVector__SWIG_1(long jarg1);
  public final static native long GeometryVector_size(long jarg1, GeometryVector jarg1_);
  public final static native long GeometryVector_capacity(long jarg1, GeometryVector jarg1_);
  public final static native void GeometryVector_reserve(long jarg1, GeometryVector jarg1_, long jarg2);
  public final static native boolean GeometryVector_isEmpty(long jarg1, GeometryVector jarg1_);
  public final static native void GeometryVector_clear(long jarg1, GeometryVector jarg1_);
  public final static native void GeometryVector_add(long jarg1, GeometryVector jarg1_, long jarg2, Geometry jarg2_);
  /**
   * Returns the element's native address, which GeometryVector.get maps to null when it is zero.
   */
  public final static native long GeometryVector_get(long jarg1, GeometryVector jarg1_, int jarg2);
  public final static native void GeometryVector_set(long jarg1, GeometryVector jarg1_, int jarg2, long jarg3, Geometry jarg3_);
  public final static native void delete_GeometryVector(long jarg1);
}
