/*
 * Declares the native functions behind Polygon. Each one takes the instance pointer and the Java
 * object, with object arguments passed as pointer and object pairs. Constructor functions return
 * the new native pointer, and getters return pointers that the caller wraps.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.PolygonGeometry;
import com.renvinor.styles.PolygonStyle;
import com.renvinor.wrappedcommons.MapPosVector;
import com.renvinor.wrappedcommons.MapPosVectorVector;

public class PolygonModuleJNI {
  /**
   * Yields the base pointer handed to the superclass constructor.
   */
  public final static native long Polygon_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_Polygon(long jarg1);
  public final static native long new_Polygon__SWIG_0(long jarg1, PolygonGeometry jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long new_Polygon__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long new_Polygon__SWIG_2(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_, long jarg3, PolygonStyle jarg3_);
  public final static native long Polygon_getGeometry(long jarg1, Polygon jarg1_);
  public final static native void Polygon_setGeometry(long jarg1, Polygon jarg1_, long jarg2, PolygonGeometry jarg2_);
  public final static native long Polygon_getPoses(long jarg1, Polygon jarg1_);
  public final static native void Polygon_setPoses(long jarg1, Polygon jarg1_, long jarg2, MapPosVector jarg2_);
  public final static native long Polygon_getHoles(long jarg1, Polygon jarg1_);
  public final static native void Polygon_setHoles(long jarg1, Polygon jarg1_, long jarg2, MapPosVectorVector jarg2_);
  public final static native long Polygon_getStyle(long jarg1, Polygon jarg1_);
  public final static native void Polygon_setStyle(long jarg1, Polygon jarg1_, long jarg2, PolygonStyle jarg2_);
  /**
   * Also called with a null object when only a raw pointer is known, to choose the class to build.
   */
  public final static native String Polygon_swigGetClassName(long jarg1, Polygon jarg1_);
  public final static native Object Polygon_swigGetDirectorObject(long jarg1, Polygon jarg1_);
}
