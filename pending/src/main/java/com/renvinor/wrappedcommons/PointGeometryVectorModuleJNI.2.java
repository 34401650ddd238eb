/*
 * Declares the native entry points behind PointGeometryVector. The two constructors return the
 * address of a new native list. Every operation takes that address together with the wrapper
 * object, which keeps the wrapper reachable while the call runs. Element arguments arrive as a
 * pair of native address and PointGeometry wrapper. The get entry returns only a raw address,
 * which the caller must wrap itself.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.PointGeometry;

public class PointGeometryVectorModuleJNI {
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
  public final static native void delete_PointGeometryVector(long jarg1);
}
