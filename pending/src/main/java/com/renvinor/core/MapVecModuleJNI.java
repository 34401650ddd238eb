/*
 * Declares the native functions behind MapVec, a vector with up to three double components.
 * Operations that produce a vector return a native address, which the caller wraps as an owning
 * object. Length, dot product and the 2D cross product return doubles instead.
 */
package com.renvinor.core;

public class MapVecModuleJNI {
  public final static native long new_MapVec__SWIG_0();
  /**
   * _1 takes two components and _2 takes three; _0 takes none.
   */
  public final static native long new_MapVec__SWIG_1(double jarg1, double jarg2);
  public final static native long new_MapVec__SWIG_2(double jarg1, double jarg2, double jarg3);
  public final static native void delete_MapVec(long jarg1);
  public final static native boolean MapVec_equalsInternal(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  public final static native double MapVec_getX(long jarg1, MapVec jarg1_);
  public final static native double MapVec_getY(long jarg1, MapVec jarg1_);
  public final static native double MapVec_getZ(long jarg1, MapVec jarg1_);
  public final static native double MapVec_length(long jarg1, MapVec jarg1_);
  public final static native long MapVec_getNormalized(long jarg1, MapVec jarg1_);
  /**
   * add and sub take a second vector's address; mul and div take a double scalar. Each returns a
   * new address.
   */
  public final static native long MapVec_add(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  public final static native long MapVec_sub(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  public final static native long MapVec_mul(long jarg1, MapVec jarg1_, double jarg2);
  public final static native long MapVec_div(long jarg1, MapVec jarg1_, double jarg2);
  public final static native double MapVec_dotProduct(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  /**
   * The 2D cross product yields a double, while the 3D form below yields a new vector address.
   */
  public final static native double MapVec_crossProduct2D(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  public final static native long MapVec_crossProduct3D(long jarg1, MapVec jarg1_, long jarg2, MapVec jarg2_);
  /**
   * Takes two doubles after the receiver and returns a new vector address.
   */
  public final static native long MapVec_getRotated2D(long jarg1, MapVec jarg1_, double jarg2, double jarg3);
  public final static native int MapVec_hashCodeInternal(long jarg1, MapVec jarg1_);
  public final static native String MapVec_toString(long jarg1, MapVec jarg1_);
}
