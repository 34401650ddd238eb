/*
 * Declares the native entry points for MapRange. Each method takes the receiver's native address
 * and wrapper and returns a float, a boolean, a string or a new address.
 */
package com.renvinor.core;

public class MapRangeModuleJNI {
  /**
   * The _0 constructor has no arguments; _1 takes min and max.
   */
  public final static native long new_MapRange__SWIG_0();
  public final static native long new_MapRange__SWIG_1(float jarg1, float jarg2);
  public final static native void delete_MapRange(long jarg1);
  public final static native boolean MapRange_equalsInternal(long jarg1, MapRange jarg1_, long jarg2, MapRange jarg2_);
  public final static native float MapRange_getMin(long jarg1, MapRange jarg1_);
  public final static native float MapRange_getMax(long jarg1, MapRange jarg1_);
  /**
   * Tests one float against the range at jarg1.
   */
  public final static native boolean MapRange_inRange(long jarg1, MapRange jarg1_, float jarg2);
  public final static native float MapRange_length(long jarg1, MapRange jarg1_);
  public final static native int MapRange_hashCodeInternal(long jarg1, MapRange jarg1_);
  public final static native String MapRange_toString(long jarg1, MapRange jarg1_);
}
