/*
 * Native declarations behind MapPosVector. Each vector call gets the raw address and the wrapper,
 * and add and set also receive a MapPos address and object. The creation methods return the new
 * vector's address, which MapPosVector stores and owns.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.core.MapPos;

public class MapPosVectorModuleJNI {
  public final static native long new_MapPosVector__SWIG_0();
  public final static native long new_MapPosVector__SWIG_1(long jarg1);
  public final static native long MapPosVector_size(long jarg1, MapPosVector jarg1_);
  public final static native long MapPosVector_capacity(long jarg1, MapPosVector jarg1_);
  public final static native void MapPosVector_reserve(long jarg1, MapPosVector jarg1_, long jarg2);
  public final static native boolean MapPosVector_isEmpty(long jarg1, MapPosVector jarg1_);
  public final static native void MapPosVector_clear(long jarg1, MapPosVector jarg1_);
  public final static native void MapPosVector_add(long jarg1, MapPosVector jarg1_, long jarg2, MapPos jarg2_);
  /**
   * Returns an element address, which MapPosVector.get wraps in every case.
   */
  public final static native long MapPosVector_get(long jarg1, MapPosVector jarg1_, int jarg2);
  public final static native void MapPosVector_set(long jarg1, MapPosVector jarg1_, int jarg2, long jarg3, MapPos jarg3_);
  public final static native void delete_MapPosVector(long jarg1);
}
