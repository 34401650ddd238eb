/*
 * Declares the native functions behind ScreenPosVector. Each function receives the list address
 * along with the wrapper that called it. add and set take a ScreenPos as its address plus its
 * wrapper. get hands back a raw address, which ScreenPosVector wraps as an owning ScreenPos.
 * delete_ScreenPosVector takes only the address.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.core.ScreenPos;

public class ScreenPosVectorModuleJNI {
  public final static native long new_ScreenPosVector__SWIG_0();
  public final static native long new_ScreenPosVector__SWIG_1(long jarg1);
  public final static native long ScreenPosVector_size(long jarg1, ScreenPosVector jarg1_);
  public final static native long ScreenPosVector_capacity(long jarg1, ScreenPosVector jarg1_);
  public final static native void ScreenPosVector_reserve(long jarg1, ScreenPosVector jarg1_, long jarg2);
  public final static native boolean ScreenPosVector_isEmpty(long jarg1, ScreenPosVector jarg1_);
  public final static native void ScreenPosVector_clear(long jarg1, ScreenPosVector jarg1_);
  public final static native void ScreenPosVector_add(long jarg1, ScreenPosVector jarg1_, long jarg2, ScreenPos jarg2_);
  public final static native long ScreenPosVector_get(long jarg1, ScreenPosVector jarg1_, int jarg2);
  public final static native void ScreenPosVector_set(long jarg1, ScreenPosVector jarg1_, int jarg2, long jarg3, ScreenPos jarg3_);
  public final static native void delete_ScreenPosVector(long jarg1);
}
