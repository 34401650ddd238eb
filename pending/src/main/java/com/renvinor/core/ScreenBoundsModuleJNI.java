/*
 * Declares the native functions that ScreenBounds forwards to. Each takes the receiver's native
 * address with its wrapper, plus an operand address and wrapper where needed. Position results
 * come back as addresses for the caller to wrap, and sizes come back as floats.
 */
package com.renvinor.core;

public class ScreenBoundsModuleJNI {
  /**
   * _0 is the empty constructor; _1 takes the min and max ScreenPos addresses.
   */
  public final static native long new_ScreenBounds__SWIG_0();
  public final static native long new_ScreenBounds__SWIG_1(long jarg1, ScreenPos jarg1_, long jarg2, ScreenPos jarg2_);
  public final static native void delete_ScreenBounds(long jarg1);
  public final static native boolean ScreenBounds_equalsInternal(long jarg1, ScreenBounds jarg1_, long jarg2, ScreenBounds jarg2_);
  /**
   * Returns a fresh address, which ScreenBounds wraps as an owning ScreenPos.
   */
  public final static native long ScreenBounds_getCenter(long jarg1, ScreenBounds jarg1_);
  public final static native float ScreenBounds_getWidth(long jarg1, ScreenBounds jarg1_);
  public final static native float ScreenBounds_getHeight(long jarg1, ScreenBounds jarg1_);
  public final static native long ScreenBounds_getMin(long jarg1, ScreenBounds jarg1_);
  public final static native long ScreenBounds_getMax(long jarg1, ScreenBounds jarg1_);
  /**
   * _0 tests a ScreenPos and _1 tests another ScreenBounds.
   */
  public final static native boolean ScreenBounds_contains__SWIG_0(long jarg1, ScreenBounds jarg1_, long jarg2, ScreenPos jarg2_);
  public final static native boolean ScreenBounds_contains__SWIG_1(long jarg1, ScreenBounds jarg1_, long jarg2, ScreenBounds jarg2_);
  public final static native boolean ScreenBounds_intersects(long jarg1, ScreenBounds jarg1_, long jarg2, ScreenBounds jarg2_);
  public final static native int ScreenBounds_hashCodeInternal(long jarg1, ScreenBounds jarg1_);
  public final static native String ScreenBounds_toString(long jarg1, ScreenBounds jarg1_);
}
