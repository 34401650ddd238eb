/*
 * Declares the native entry points behind Line. Each takes the line's raw pointer first, and for
 * every object argument both its raw pointer and its Java wrapper. New native objects come back as
 * long pointers for the callers to wrap. The methods are bound at run time, so calling one before
 * its native library is loaded throws UnsatisfiedLinkError.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.LineGeometry;
import com.renvinor.styles.LineStyle;
import com.renvinor.wrappedcommons.MapPosVector;

public class LineModuleJNI {
  public final static native void delete_Line(long jarg1);
  public final static native long Line_getGeometry(long jarg1, Line jarg1_);
  public final static native void Line_setGeometry(long jarg1, Line jarg1_, long jarg2, LineGeometry jarg2_);
  public final static native long Line_getPoses(long jarg1, Line jarg1_);
  public final static native void Line_setPoses(long jarg1, Line jarg1_, long jarg2, MapPosVector jarg2_);
  public final static native long Line_getStyle(long jarg1, Line jarg1_);
  public final static native void Line_setStyle(long jarg1, Line jarg1_, long jarg2, LineStyle jarg2_);
  /**
   * Converts a Line pointer to the base-type pointer that the Line constructor hands to
   * VectorElement.
   */
  public final static native long Line_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Line_swigGetClassName(long jarg1, Line jarg1_);
  public final static native Object Line_swigGetDirectorObject(long jarg1, Line jarg1_);
  public final static native long new_Line__SWIG_0(long jarg1, LineGeometry jarg1_, long jarg2, LineStyle jarg2_);
  public final static native long new_Line__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, LineStyle jarg2_);
}
