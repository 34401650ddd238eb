/*
 * Native method table for Marker: one constructor per source kind (billboard, geometry, position),
 * style access, the class-name and bound-object lookups, and the upcast used by the Marker
 * constructor. Pointers travel as long values next to their wrappers. A native method called
 * before its library is loaded throws UnsatisfiedLinkError.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.styles.MarkerStyle;

public class MarkerModuleJNI {
  public final static native void delete_Marker(long jarg1);
  public final static native long new_Marker__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long new_Marker__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long new_Marker__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long Marker_getStyle(long jarg1, Marker jarg1_);
  public final static native void Marker_setStyle(long jarg1, Marker jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long Marker_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Marker_swigGetClassName(long jarg1, Marker jarg1_);
  public final static native Object Marker_swigGetDirectorObject(long jarg1, Marker jarg1_);
}
