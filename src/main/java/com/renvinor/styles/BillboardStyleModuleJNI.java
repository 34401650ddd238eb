/*
 * Declares the native entry points behind BillboardStyle: a deleter, read-only property getters,
 * class-name and director lookups, and the upcast used by its constructor. jarg1 is the style's
 * native address and jarg1_ its Java wrapper, or null when none exists yet.
 */
package com.renvinor.styles;

public class BillboardStyleModuleJNI {
  public final static native void delete_BillboardStyle(long jarg1);

  public final static native float BillboardStyle_getAttachAnchorPointX(long jarg1, BillboardStyle jarg1_);

  public final static native float BillboardStyle_getAttachAnchorPointY(long jarg1, BillboardStyle jarg1_);

  public final static native boolean BillboardStyle_isCausesOverlap(long jarg1, BillboardStyle jarg1_);

  public final static native boolean BillboardStyle_isHideIfOverlapped(long jarg1, BillboardStyle jarg1_);

  public final static native float BillboardStyle_getHorizontalOffset(long jarg1, BillboardStyle jarg1_);

  public final static native float BillboardStyle_getVerticalOffset(long jarg1, BillboardStyle jarg1_);

  public final static native int BillboardStyle_getPlacementPriority(long jarg1, BillboardStyle jarg1_);

  public final static native boolean BillboardStyle_isScaleWithDPI(long jarg1, BillboardStyle jarg1_);

  public final static native String BillboardStyle_swigGetClassName(long jarg1, BillboardStyle jarg1_);

  public final static native Object BillboardStyle_swigGetDirectorObject(long jarg1, BillboardStyle jarg1_);

  /**
   * The result goes to the Style base constructor in place of the style's own address.
   */
  public final static native long BillboardStyle_SWIGSmartPtrUpcast(long jarg1);
}
