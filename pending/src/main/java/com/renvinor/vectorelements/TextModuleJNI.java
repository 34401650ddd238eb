/*
 * Declares the native entry points behind a text vector element: three constructors that take a
 * billboard, a geometry or a map position together with a style and a string, plus accessors for
 * text and style, bitmap drawing and release. Every call passes native objects as long handles,
 * and object arguments travel beside their handles.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.styles.TextStyle;

public class TextModuleJNI {
  public final static native long new_Text__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, TextStyle jarg2_, String jarg3);
  public final static native long new_Text__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, TextStyle jarg2_, String jarg3);
  public final static native long new_Text__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, TextStyle jarg2_, String jarg3);
  /**
   * Takes a text handle and returns the handle form its base type uses.
   */
  public final static native long Text_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Text_getText(long jarg1, Text jarg1_);
  public final static native void Text_setText(long jarg1, Text jarg1_, String jarg2);
  public final static native long Text_getStyle(long jarg1, Text jarg1_);
  public final static native void Text_setStyle(long jarg1, Text jarg1_, long jarg2, TextStyle jarg2_);
  public final static native String Text_swigGetClassName(long jarg1, Text jarg1_);
  public final static native Object Text_swigGetDirectorObject(long jarg1, Text jarg1_);
  public final static native long Text_drawBitmap(long jarg1, Text jarg1_, float jarg2);
  public final static native void delete_Text(long jarg1);
}
