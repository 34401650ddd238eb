/*
 * Native bindings for MapPosVectorVector, covering creation, queries, element access and deletion.
 * Each method on an existing vector takes its address in jarg1 and the wrapper in jarg1_. add and
 * set also take an inner MapPosVector's address and object.
 */
package com.renvinor.wrappedcommons;

public class MapPosVectorVectorModuleJNI {
  public final static native long new_MapPosVectorVector__SWIG_0();
  public final static native long new_MapPosVectorVector__SWIG_1(long jarg1);
  public final static native long MapPosVectorVector_size(long jarg1, MapPosVectorVector jarg1_);
  public final static native long MapPosVectorVector_capacity(long jarg1, MapPosVectorVector jarg1_);
  public final static native void MapPosVectorVector_reserve(long jarg1, MapPosVectorVector jarg1_, long jarg2);
  public final static native boolean MapPosVectorVector_isEmpty(long jarg1, MapPosVectorVector jarg1_);
  public final static native void MapPosVectorVector_clear(long jarg1, MapPosVectorVector jarg1_);
  public final static native void MapPosVectorVector_add(long jarg1, MapPosVectorVector jarg1_, long jarg2, MapPosVector jarg2_);
  /**
   * Returns the address of the element at jarg2, which MapPosVectorVector.get wraps in a new
   * MapPosVector.
   */
  public final static native long MapPosVectorVector_get(long jarg1, MapPosVectorVector jarg1_, int jarg2);
  public final static native void MapPosVectorVector_set(long jarg1, MapPosVectorVector jarg1_, int jarg2, long jarg3, MapPosVector jarg3_);
  public final static native void delete_MapPosVectorVector(long jarg1);
}
