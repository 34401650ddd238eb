/*
 * Native method table for Point: two constructors (point geometry or position, each with a style),
 * release, geometry, position and style access, and the upcast and lookups used by the wrapper.
 * Object arguments cross as a raw pointer plus their Java wrapper, and returned longs are new
 * native pointers. A method called before its library is loaded throws UnsatisfiedLinkError.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.PointGeometry;
import com.renvinor.styles.PointStyle;

public class PointModuleJNI {
  public final static native void delete_Point(long jarg1);
  public final static native long new_Point__SWIG_0(long jarg1, PointGeometry jarg1_, long jarg2, PointStyle jarg2_);
  public final static native long new_Point__SWIG_1(long jarg1, MapPos jarg1_, long jarg2, PointStyle jarg2_);
  public final static native long Point_getGeometry(long jarg1, Point jarg1_);
  public final static native void Point_setGeometry(long jarg1, Point jarg1_, long jarg2, PointGeometry jarg2_);
  /**
   * Returns the pointer that Point.getPos wraps without checking for 0.
   */
  public final static native long Point_getPos(long jarg1, Point jarg1_);
  public final static native void Point_setPos(long jarg1, Point jarg1_, long jarg2, MapPos jarg2_);
  public final static native long Point_getStyle(long jarg1, Point jarg1_);
  public final static native void Point_setStyle(long jarg1, Point jarg1_, long jarg2, PointStyle jarg2_);
  public final static native long Point_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Point_swigGetClassName(long jarg1, Point jarg1_);
  public final static native Object Point_swigGetDirectorObject(long jarg1, Point jarg1_);
}
