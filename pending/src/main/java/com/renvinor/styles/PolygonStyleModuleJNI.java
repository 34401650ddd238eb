/*
 * Declares the native functions that back PolygonStyle: creation from colour, bitmap and line
 * style, deletion, the upcast to Style, the bitmap and line style getters, and type lookup. Object
 * arguments travel as pointer plus Java wrapper pairs, and object results come back as raw
 * pointers.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;

public class PolygonStyleModuleJNI {
  public final static native long PolygonStyle_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PolygonStyle(long jarg1);
  /**
   * The three pairs are colour, bitmap and line style, each given as a pointer followed by its
   * Java wrapper.
   */
  public final static native long new_PolygonStyle(long jarg1, Color jarg1_, long jarg2, Bitmap jarg2_, long jarg3, LineStyle jarg3_);
  public final static native long PolygonStyle_getBitmap(long jarg1, PolygonStyle jarg1_);
  public final static native long PolygonStyle_getLineStyle(long jarg1, PolygonStyle jarg1_);
  public final static native String PolygonStyle_swigGetClassName(long jarg1, PolygonStyle jarg1_);
  public final static native Object PolygonStyle_swigGetDirectorObject(long jarg1, PolygonStyle jarg1_);
}
