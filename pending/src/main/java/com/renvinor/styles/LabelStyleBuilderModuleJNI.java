/*
 * Declares the native entry points for LabelStyleBuilder. jarg1 is the builder's native address
 * and jarg1_ its Java wrapper; orientation and scaling modes travel as ints produced by swigValue,
 * and long results are native addresses with 0 meaning none.
 */
package com.renvinor.styles;

public class LabelStyleBuilderModuleJNI {
  /**
   * Receives only the address; delete calls it once ownership is known.
   */
  public final static native void delete_LabelStyleBuilder(long jarg1);
  public final static native long new_LabelStyleBuilder();
  public final static native float LabelStyleBuilder_getAnchorPointX(long jarg1, LabelStyleBuilder jarg1_);
  public final static native void LabelStyleBuilder_setAnchorPointX(long jarg1, LabelStyleBuilder jarg1_, float jarg2);
  public final static native float LabelStyleBuilder_getAnchorPointY(long jarg1, LabelStyleBuilder jarg1_);
  public final static native void LabelStyleBuilder_setAnchorPointY(long jarg1, LabelStyleBuilder jarg1_, float jarg2);
  /**
   * Sets both anchor coordinates in one call.
   */
  public final static native void LabelStyleBuilder_setAnchorPoint(long jarg1, LabelStyleBuilder jarg1_, float jarg2, float jarg3);
  public final static native boolean LabelStyleBuilder_isFlippable(long jarg1, LabelStyleBuilder jarg1_);
  public final static native void LabelStyleBuilder_setFlippable(long jarg1, LabelStyleBuilder jarg1_, boolean jarg2);
  public final static native int LabelStyleBuilder_getOrientationMode(long jarg1, LabelStyleBuilder jarg1_);
  public final static native void LabelStyleBuilder_setOrientationMode(long jarg1, LabelStyleBuilder jarg1_, int jarg2);
  public final static native int LabelStyleBuilder_getScalingMode(long jarg1, LabelStyleBuilder jarg1_);
  public final static native void LabelStyleBuilder_setScalingMode(long jarg1, LabelStyleBuilder jarg1_, int jarg2);
  /**
   * Returns the address of a new label style, which the Java side wraps as owned.
   */
  public final static native long LabelStyleBuilder_buildStyle(long jarg1, LabelStyleBuilder jarg1_);
  public final static native String LabelStyleBuilder_swigGetClassName(long jarg1, LabelStyleBuilder jarg1_);
  public final static native Object LabelStyleBuilder_swigGetDirectorObject(long jarg1, LabelStyleBuilder jarg1_);
  /**
   * Maps a builder address to the address given to the BillboardStyleBuilder constructor.
   */
  public final static native long LabelStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
