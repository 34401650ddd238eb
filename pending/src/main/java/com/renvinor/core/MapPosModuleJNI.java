/*
 * Declares the native functions behind MapPos, a position with up to three double coordinates.
 * Constructors and arithmetic return native addresses, and the caller must wrap them as owning
 * objects. Distance and coordinate queries return plain doubles.
 */
package com.renvinor.core;

public class MapPosModuleJNI {
  public final static native long new_MapPos__SWIG_0();
  /**
   * The _1 constructor takes two coordinates and _2 takes three; _0 takes none.
   */
  public final static native long new_MapPos__SWIG_1(double jarg1, double jarg2);
  public final static native long new_MapPos__SWIG_2(double jarg1, double jarg2, double jarg3);
  public final static native void delete_MapPos(long jarg1);
  public final static native boolean MapPos_equalsInternal(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_);
  public final static native double MapPos_getX(long jarg1, MapPos jarg1_);
  public final static native double MapPos_getY(long jarg1, MapPos jarg1_);
  public final static native double MapPos_getZ(long jarg1, MapPos jarg1_);
  /**
   * Adding a MapVec yields a new position's address.
   */
  public final static native long MapPos_add(long jarg1, MapPos jarg1_, long jarg2, MapVec jarg2_);
  /**
   * subVec subtracts a vector, while subPos takes a second position; both return a new address.
   */
  public final static native long MapPos_subVec(long jarg1, MapPos jarg1_, long jarg2, MapVec jarg2_);
  public final static native long MapPos_subPos(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_);
  public final static native long MapPos_getRotated2D(long jarg1, MapPos jarg1_, double jarg2, double jarg3);
  /**
   * Each distance function has a Sqr variant taking the same arguments. Point, line and line
   * segment forms each take one or two extra position addresses.
   */
  public final static native double MapPos_distanceFromPoint(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_);
  public final static native double MapPos_distanceSqrFromPoint(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_);
  public final static native double MapPos_distanceFromLine(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_);
  public final static native double MapPos_distanceSqrFromLine(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_);
  public final static native double MapPos_distanceFromLineSegment(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_);
  public final static native double MapPos_distanceSqrFromLineSegment(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_);
  /**
   * Returns the address of a new position rather than a distance.
   */
  public final static native long MapPos_nearestPointOnLineSegment(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_, long jarg3, MapPos jarg3_);
  public final static native int MapPos_hashCodeInternal(long jarg1, MapPos jarg1_);
  public final static native String MapPos_toString(long jarg1, MapPos jarg1_);
}
