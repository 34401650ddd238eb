/*
 * Declares native entry points for a geometry-collection style: creation from point, line and
 * polygon styles, each given as native address plus Java wrapper, getters returning native
 * addresses, and deletion.
 */
package com.renvinor.styles;

public class GeometryCollectionStyleModuleJNI {
  public final static native void delete_GeometryCollectionStyle(long jarg1);
  public final static native long new_GeometryCollectionStyle(long jarg1, PointStyle jarg1_, long jarg2, LineStyle jarg2_, long jarg3, PolygonStyle jarg3_);
  public final static native long GeometryCollectionStyle_getPointStyle(long jarg1, GeometryCollectionStyle jarg1_);
  public final static native long GeometryCollectionStyle_getLineStyle(long jarg1, GeometryCollectionStyle jarg1_);
  public final static native long GeometryCollectionStyle_getPolygonStyle(long jarg1, GeometryCollectionStyle jarg1_);
  public final static native String GeometryCollectionStyle_swigGetClassName(long jarg1, GeometryCollectionStyle jarg1_);
  public final static native Object GeometryCollectionStyle_swigGetDirectorObject(long jarg1, GeometryCollectionStyle jarg1_);
  /**
   * Converts a style address into its base-class address.
   */
  public final static native long GeometryCollectionStyle_SWIGSmartPtrUpcast(long jarg1);
}
