/*
 * Declares the native functions behind Polygon3D. Constructor functions return a new native
 * pointer that the wrapper then owns. Instance functions take the object's pointer and then the
 * Java object. Every object argument is likewise passed as a pointer followed by its Java object,
 * and the height travels as a plain float.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.PolygonGeometry;
import com.renvinor.styles.Polygon3DStyle;
import com.renvinor.wrappedcommons.MapPosVector;
import com.renvinor.wrappedcommons.MapPosVectorVector;

public class Polygon3DModuleJNI {
  /**
   * Converts a Polygon3D pointer into the base pointer that the superclass constructor stores.
   */
  public final static native long Polygon3D_SWIGSmartPtrUpcast(long jarg1);
  /**
   * Called only while the wrapper still owns the native object.
   */
  public final static native void delete_Polygon3D(long jarg1);
  public final static native long new_Polygon3D__SWIG_0(long jarg1, PolygonGeometry jarg1_, long jarg2, Polygon3DStyle jarg2_, float jarg3);
  public final static native long new_Polygon3D__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, Polygon3DStyle jarg2_, float jarg3);
  public final static native long new_Polygon3D__SWIG_2(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_, long jarg3, Polygon3DStyle jarg3_, float jarg4);
  public final static native long Polygon3D_getGeometry(long jarg1, Polygon3D jarg1_);
  public final static native void Polygon3D_setGeometry(long jarg1, Polygon3D jarg1_, long jarg2, PolygonGeometry jarg2_);
  public final static native long Polygon3D_getPoses(long jarg1, Polygon3D jarg1_);
  public final static native void Polygon3D_setPoses(long jarg1, Polygon3D jarg1_, long jarg2, MapPosVector jarg2_);
  public final static native long Polygon3D_getHoles(long jarg1, Polygon3D jarg1_);
  public final static native void Polygon3D_setHoles(long jarg1, Polygon3D jarg1_, long jarg2, MapPosVectorVector jarg2_);
  public final static native float Polygon3D_getHeight(long jarg1, Polygon3D jarg1_);
  public final static native void Polygon3D_setHeight(long jarg1, Polygon3D jarg1_, float jarg2);
  public final static native long Polygon3D_getStyle(long jarg1, Polygon3D jarg1_);
  public final static native void Polygon3D_setStyle(long jarg1, Polygon3D jarg1_, long jarg2, Polygon3DStyle jarg2_);
  /**
   * Polygon3D calls this and the next function with a null object, passing just a raw pointer.
   */
  public final static native String Polygon3D_swigGetClassName(long jarg1, Polygon3D jarg1_);
  public final static native Object Polygon3D_swigGetDirectorObject(long jarg1, Polygon3D jarg1_);
}
