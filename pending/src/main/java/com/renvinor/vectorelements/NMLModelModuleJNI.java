/*
 * Native method table for NMLModel. It holds two constructors (geometry or position, each with a
 * byte-vector pointer), bounds, placement setters, rotation and scale access, and the lookups and
 * upcast used by the wrapper. Object arguments cross as a raw pointer plus their Java wrapper, and
 * returned longs are new native pointers for the caller to wrap. A method called before its
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.MapVec;
import com.renvinor.geometry.Geometry;
import com.renvinor.wrappedcommons.UnsignedCharVector;

public class NMLModelModuleJNI {
  public final static native void delete_NMLModel(long jarg1);
  public final static native long new_NMLModel__SWIG_0(long jarg1, Geometry jarg1_, long jarg2, UnsignedCharVector jarg2_);
  public final static native long new_NMLModel__SWIG_1(long jarg1, MapPos jarg1_, long jarg2, UnsignedCharVector jarg2_);
  public final static native long NMLModel_getBounds(long jarg1, NMLModel jarg1_);
  public final static native void NMLModel_setGeometry(long jarg1, NMLModel jarg1_, long jarg2, Geometry jarg2_);
  public final static native void NMLModel_setPos(long jarg1, NMLModel jarg1_, long jarg2, MapPos jarg2_);
  public final static native long NMLModel_getRotationAxis(long jarg1, NMLModel jarg1_);
  public final static native float NMLModel_getRotationAngle(long jarg1, NMLModel jarg1_);
  /**
   * Takes the axis as pointer plus wrapper and the angle as a plain float in the same call.
   */
  public final static native void NMLModel_setRotation(long jarg1, NMLModel jarg1_, long jarg2, MapVec jarg2_, float jarg3);
  public final static native float NMLModel_getScale(long jarg1, NMLModel jarg1_);
  public final static native void NMLModel_setScale(long jarg1, NMLModel jarg1_, float jarg2);
  /**
   * Converts an NMLModel pointer to the base-type pointer passed to VectorElement.
   */
  public final static native long NMLModel_SWIGSmartPtrUpcast(long jarg1);
  public final static native String NMLModel_swigGetClassName(long jarg1, NMLModel jarg1_);
  public final static native Object NMLModel_swigGetDirectorObject(long jarg1, NMLModel jarg1_);
}
