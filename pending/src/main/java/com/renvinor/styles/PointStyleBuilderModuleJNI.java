/*
 * Declares the native entry points behind PointStyleBuilder, each taking the builder pointer as
 * jarg1 and, for instance calls, the Java wrapper as jarg1_. Object results other than strings
 * come back as raw long pointers that the wrapper turns into Java objects, with 0 meaning none.
 * The methods are bound at run time, so calling one before the native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;

public class PointStyleBuilderModuleJNI {
  public final static native long PointStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PointStyleBuilder(long jarg1);
  public final static native long new_PointStyleBuilder();
  public final static native long PointStyleBuilder_getBitmap(long jarg1, PointStyleBuilder jarg1_);
  /**
   * jarg2 and jarg2_ are the bitmap's pointer and its Java wrapper, sent as a pair.
   */
  public final static native void PointStyleBuilder_setBitmap(long jarg1, PointStyleBuilder jarg1_, long jarg2, Bitmap jarg2_);
  public final static native float PointStyleBuilder_getClickSize(long jarg1, PointStyleBuilder jarg1_);
  public final static native void PointStyleBuilder_setClickSize(long jarg1, PointStyleBuilder jarg1_, float jarg2);
  public final static native float PointStyleBuilder_getSize(long jarg1, PointStyleBuilder jarg1_);
  public final static native void PointStyleBuilder_setSize(long jarg1, PointStyleBuilder jarg1_, float jarg2);
  public final static native long PointStyleBuilder_buildStyle(long jarg1, PointStyleBuilder jarg1_);
  public final static native String PointStyleBuilder_swigGetClassName(long jarg1, PointStyleBuilder jarg1_);
  /**
   * swigCreatePolymorphicInstance calls this with a null jarg1_, since at that point only the
   * pointer is known.
   */
  public final static native Object PointStyleBuilder_swigGetDirectorObject(long jarg1, PointStyleBuilder jarg1_);
}
