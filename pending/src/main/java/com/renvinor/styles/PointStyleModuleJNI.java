/*
 * Declares the native functions that back PointStyle: creation from colour, bitmap, size and click
 * size, deletion, the upcast to Style and the read accessors. Pointers travel as long values
 * paired with their Java wrappers.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;

public class PointStyleModuleJNI {
  /**
   * Converts a PointStyle pointer into the form the Style superclass stores.
   */
  public final static native long PointStyle_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PointStyle(long jarg1);
  public final static native long new_PointStyle(long jarg1, Color jarg1_, long jarg2, Bitmap jarg2_, float jarg3, float jarg4);
  public final static native long PointStyle_getBitmap(long jarg1, PointStyle jarg1_);
  public final static native float PointStyle_getClickSize(long jarg1, PointStyle jarg1_);
  public final static native float PointStyle_getSize(long jarg1, PointStyle jarg1_);
  public final static native String PointStyle_swigGetClassName(long jarg1, PointStyle jarg1_);
  public final static native Object PointStyle_swigGetDirectorObject(long jarg1, PointStyle jarg1_);
}
