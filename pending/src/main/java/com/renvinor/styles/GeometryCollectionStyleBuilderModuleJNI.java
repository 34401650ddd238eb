/*
 * Declares the native entry points behind GeometryCollectionStyleBuilder. Each instance method
 * takes the builder's native address (jarg1) and its Java wrapper (jarg1_); methods returning long
 * give a native address, where 0 means no object.
 */
package com.renvinor.styles;

public class GeometryCollectionStyleBuilderModuleJNI {
  /**
   * Takes only the address, since delete calls it after checking ownership.
   */
  public final static native void delete_GeometryCollectionStyleBuilder(long jarg1);
  public final static native long new_GeometryCollectionStyleBuilder();
  public final static native long GeometryCollectionStyleBuilder_getPointStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  /**
   * The style arrives both as its native address and as its Java wrapper.
   */
  public final static native void GeometryCollectionStyleBuilder_setPointStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_, long jarg2, PointStyle jarg2_);
  public final static native long GeometryCollectionStyleBuilder_getLineStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  public final static native void GeometryCollectionStyleBuilder_setLineStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_, long jarg2, LineStyle jarg2_);
  public final static native long GeometryCollectionStyleBuilder_getPolygonStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  public final static native void GeometryCollectionStyleBuilder_setPolygonStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long GeometryCollectionStyleBuilder_buildStyle(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  public final static native String GeometryCollectionStyleBuilder_swigGetClassName(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  public final static native Object GeometryCollectionStyleBuilder_swigGetDirectorObject(long jarg1, GeometryCollectionStyleBuilder jarg1_);
  /**
   * Converts a builder address into the one passed to the StyleBuilder superclass constructor.
   */
  public final static native long GeometryCollectionStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
