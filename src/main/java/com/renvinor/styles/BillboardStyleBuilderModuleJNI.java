/*
 * Declares the native entry points behind BillboardStyleBuilder: a deleter, a getter and setter
 * for each builder property, a combined anchor setter, class-name and director lookups, and the
 * upcast used by the constructor. jarg1 is always the builder's native address; apart from the
 * deleter and the upcast, jarg1_ is the Java wrapper, and the remaining jarg parameters are the
 * values to store. Calling any of these throws UnsatisfiedLinkError unless their native
 * implementations have been loaded.
 */
package com.renvinor.styles;

public class BillboardStyleBuilderModuleJNI {
  /**
   * Called from BillboardStyleBuilder.delete() when that wrapper owns the native builder.
   */
  public final static native void delete_BillboardStyleBuilder(long jarg1);

  public final static native float BillboardStyleBuilder_getAttachAnchorPointX(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setAttachAnchorPointX(long jarg1, BillboardStyleBuilder jarg1_, float jarg2);

  public final static native float BillboardStyleBuilder_getAttachAnchorPointY(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setAttachAnchorPointY(long jarg1, BillboardStyleBuilder jarg1_, float jarg2);

  /**
   * jarg2 is X and jarg3 is Y, matching setAttachAnchorPoint(anchorX, anchorY).
   */
  public final static native void BillboardStyleBuilder_setAttachAnchorPoint(long jarg1, BillboardStyleBuilder jarg1_, float jarg2, float jarg3);

  public final static native boolean BillboardStyleBuilder_isCausesOverlap(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setCausesOverlap(long jarg1, BillboardStyleBuilder jarg1_, boolean jarg2);

  public final static native boolean BillboardStyleBuilder_isHideIfOverlapped(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setHideIfOverlapped(long jarg1, BillboardStyleBuilder jarg1_, boolean jarg2);

  public final static native float BillboardStyleBuilder_getHorizontalOffset(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setHorizontalOffset(long jarg1, BillboardStyleBuilder jarg1_, float jarg2);

  public final static native float BillboardStyleBuilder_getVerticalOffset(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setVerticalOffset(long jarg1, BillboardStyleBuilder jarg1_, float jarg2);

  public final static native int BillboardStyleBuilder_getPlacementPriority(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setPlacementPriority(long jarg1, BillboardStyleBuilder jarg1_, int jarg2);

  public final static native boolean BillboardStyleBuilder_isScaleWithDPI(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native void BillboardStyleBuilder_setScaleWithDPI(long jarg1, BillboardStyleBuilder jarg1_, boolean jarg2);

  /**
   * Called with a null jarg1_ from swigCreatePolymorphicInstance, before any wrapper for the
   * address exists.
   */
  public final static native String BillboardStyleBuilder_swigGetClassName(long jarg1, BillboardStyleBuilder jarg1_);

  public final static native Object BillboardStyleBuilder_swigGetDirectorObject(long jarg1, BillboardStyleBuilder jarg1_);

  /**
   * Returns the address given to the StyleBuilder base constructor in place of the builder's own.
   */
  public final static native long BillboardStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
