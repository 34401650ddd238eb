/*
 * Declares the native functions behind PolygonStyleBuilder: lifecycle, the line style accessors,
 * buildStyle and type lookup. Each takes the builder pointer, and for instance calls also the Java
 * wrapper; pointers come back as long values with 0 meaning none.
 */
package com.renvinor.styles;

public class PolygonStyleBuilderModuleJNI {
  public final static native long PolygonStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PolygonStyleBuilder(long jarg1);
  public final static native long new_PolygonStyleBuilder();
  /**
   * Returns a raw LineStyle pointer, 0 when none is set, which PolygonStyleBuilder wraps through
   * the LineStyle factory.
   */
  public final static native long PolygonStyleBuilder_getLineStyle(long jarg1, PolygonStyleBuilder jarg1_);
  public final static native void PolygonStyleBuilder_setLineStyle(long jarg1, PolygonStyleBuilder jarg1_, long jarg2, LineStyle jarg2_);
  public final static native long PolygonStyleBuilder_buildStyle(long jarg1, PolygonStyleBuilder jarg1_);
  public final static native String PolygonStyleBuilder_swigGetClassName(long jarg1, PolygonStyleBuilder jarg1_);
  public final static native Object PolygonStyleBuilder_swigGetDirectorObject(long jarg1, PolygonStyleBuilder jarg1_);
}
