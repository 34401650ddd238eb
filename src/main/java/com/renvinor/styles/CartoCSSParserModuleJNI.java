/*
 * Declares the native parser's constructor and deleter and four static factory calls; each factory
 * takes CartoCSS text and returns a native builder address, or 0 when none was created.
 */
package com.renvinor.styles;

public class CartoCSSParserModuleJNI {
  public final static native void delete_CartoCSSParser(long jarg1);

  public final static native long CartoCSSParser_createPointStyleBuilder(String jarg1);

  public final static native long CartoCSSParser_createLineStyleBuilder(String jarg1);

  public final static native long CartoCSSParser_createPolygonStyleBuilder(String jarg1);

  public final static native long CartoCSSParser_createMarkerStyleBuilder(String jarg1);

  public final static native long new_CartoCSSParser();
}
