/*
 * Declares the static native entry points behind MapBounds. Each method takes the receiver's
 * native address followed by its Java wrapper. It returns either a primitive or a fresh native
 * address, which the caller wraps in an owning object.
 */
package com.renvinor.core;

public class MapBoundsModuleJNI {
 
  /**
   * The numeric suffixes separate overloads: _0 is the empty constructor, and _1 builds from the
   * min and max position addresses.
   */
  public final static native long new_MapBounds__SWIG_0();
  public final static native long new_MapBounds__SWIG_1(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_);
  /**
   * Frees the object at the given address; MapBounds.delete calls it only while it still owns that
   * address.
   */
  public final static native void delete_MapBounds(long jarg1);
  public final static native boolean MapBounds_equalsInternal(long jarg1, MapBounds jarg1_, long jarg2, MapBounds jarg2_);
  public final static native long MapBounds_getCenter(long jarg1, MapBounds jarg1_);
  public final static native long MapBounds_getDelta(long jarg1, MapBounds jarg1_);
  public final static native long MapBounds_getMin(long jarg1, MapBounds jarg1_);
  public final static native long MapBounds_getMax(long jarg1, MapBounds jarg1_);
  /**
   * Here _0 tests a position and _1 tests another bounds.
   */
  public final static native boolean MapBounds_contains__SWIG_0(long jarg1, MapBounds jarg1_, long jarg2, MapPos jarg2_);
  public final static native boolean MapBounds_contains__SWIG_1(long jarg1, MapBounds jarg1_, long jarg2, MapBounds jarg2_);
  public final static native boolean MapBounds_intersects(long jarg1, MapBounds jarg1_, long jarg2, MapBounds jarg2_);
  public final static native int MapBounds_hashCodeInternal(long jarg1, MapBounds jarg1_);
  public final static native String MapBounds_toString(long jarg1, MapBounds jarg1_);
}
