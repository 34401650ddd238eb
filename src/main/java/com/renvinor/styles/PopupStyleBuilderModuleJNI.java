/*
 * Native entry points behind PopupStyleBuilder: creation, building a style whose 0 result becomes
 * null, class-name and director lookups, release, and mapping a builder address to its
 * BillboardStyleBuilder base address.
 */
package com.renvinor.styles;

public class PopupStyleBuilderModuleJNI {

  public final static native long new_PopupStyleBuilder();
  public final static native long PopupStyleBuilder_buildStyle(long jarg1, PopupStyleBuilder jarg1_);
  public final static native String PopupStyleBuilder_swigGetClassName(long jarg1, PopupStyleBuilder jarg1_);
  public final static native Object PopupStyleBuilder_swigGetDirectorObject(long jarg1, PopupStyleBuilder jarg1_);
  public final static native void delete_PopupStyleBuilder(long jarg1);
  public final static native long PopupStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
