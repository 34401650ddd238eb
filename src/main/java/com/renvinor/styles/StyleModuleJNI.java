/*
 * Native entry points behind Style: color read, class-name and director lookups, and release; none
 * creates a style.
 */
package com.renvinor.styles;

public class StyleModuleJNI {

  public final static native long Style_getColor(long jarg1, Style jarg1_);
  public final static native String Style_swigGetClassName(long jarg1, Style jarg1_);
  public final static native Object Style_swigGetDirectorObject(long jarg1, Style jarg1_);
  public final static native void delete_Style(long jarg1);
}
