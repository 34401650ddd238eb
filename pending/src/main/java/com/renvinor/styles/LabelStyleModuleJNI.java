/*
 * Declares the native entry points for LabelStyle: a constructor taking fourteen settings,
 * read-only getters, deletion and upcasting.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;

public class LabelStyleModuleJNI {
  public final static native void delete_LabelStyle(long jarg1);
  /**
   * jarg1 and jarg1_ carry the color as address and wrapper; jarg13 and jarg14 are the orientation
   * and scaling swigValue ints.
   */
  public final static native long new_LabelStyle(long jarg1, Color jarg1_, float jarg2, float jarg3, boolean jarg4, boolean jarg5, float jarg6, float jarg7, int jarg8, boolean jarg9, float jarg10, float jarg11, boolean jarg12, int jarg13, int jarg14);
  public final static native float LabelStyle_getAnchorPointX(long jarg1, LabelStyle jarg1_);
  public final static native float LabelStyle_getAnchorPointY(long jarg1, LabelStyle jarg1_);
  public final static native boolean LabelStyle_isFlippable(long jarg1, LabelStyle jarg1_);
  public final static native int LabelStyle_getOrientationMode(long jarg1, LabelStyle jarg1_);
  public final static native int LabelStyle_getScalingMode(long jarg1, LabelStyle jarg1_);
  public final static native String LabelStyle_swigGetClassName(long jarg1, LabelStyle jarg1_);
  public final static native Object LabelStyle_swigGetDirectorObject(long jarg1, LabelStyle jarg1_);
  /**
   * Maps a label style address to the address given to BillboardStyle.
   */
  public final static native long LabelStyle_SWIGSmartPtrUpcast(long jarg1);
}
