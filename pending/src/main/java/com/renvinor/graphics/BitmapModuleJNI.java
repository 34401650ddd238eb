/*
 * Declares the native entry points behind Bitmap and ColorFormat as static native methods, so
 * calling any of them before their native library is loaded fails with UnsatisfiedLinkError.
 * Instance operations take the native address followed by the Java wrapper. Constructors and
 * operations that create objects return a new native address, and Bitmap treats 0 as no result.
 */
package com.renvinor.graphics;

import com.renvinor.wrappedcommons.UnsignedCharVector;

public class BitmapModuleJNI {
  /**
   * These getters are read during ColorFormat class initialization, giving each constant its
   * native value.
   */
  public final static native int COLOR_FORMAT_UNSUPPORTED_get();
  
  public final static native int COLOR_FORMAT_GRAYSCALE_get();
  
  public final static native int COLOR_FORMAT_GRAYSCALE_ALPHA_get();
  
  public final static native int COLOR_FORMAT_RGB_get();
  
  public final static native int COLOR_FORMAT_RGBA_get();
  
  public final static native int COLOR_FORMAT_BGRA_get();
  
  public final static native int COLOR_FORMAT_RGBA_4444_get();
  
  public final static native int COLOR_FORMAT_RGB_565_get();
  
  public final static native long new_Bitmap__SWIG_0(String jarg1, boolean jarg2);
  
  /**
   * The vector is passed both as its native address and as the Java object, which keeps it
   * reachable during the call.
   */
  public final static native long new_Bitmap__SWIG_1(long jarg1, UnsignedCharVector jarg1_, boolean jarg2);
  
  public final static native long new_Bitmap__SWIG_2(long jarg1, UnsignedCharVector jarg1_, long jarg2, long jarg3, int jarg4, int jarg5, boolean jarg6);
  
  public final static native long Bitmap_getWidth(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getHeight(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getOrigWidth(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getOrigHeight(long jarg1, Bitmap jarg1_);
  
  public final static native int Bitmap_getColorFormat(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getBytesPerPixel(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getPixelDataCopy(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_compressToPng(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_compressToInternal(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_getResizedBitmap(long jarg1, Bitmap jarg1_, long jarg2, long jarg3, boolean jarg4);
  
  public final static native long Bitmap_getSubBitmap(long jarg1, Bitmap jarg1_, int jarg2, int jarg3, int jarg4, int jarg5, boolean jarg6);
  
  public final static native long Bitmap_getRGBABitmap(long jarg1, Bitmap jarg1_, boolean jarg2);
  
  public final static native long Bitmap_getUnpaddedBitmap(long jarg1, Bitmap jarg1_);
  
  public final static native long Bitmap_createFromCompressed(long jarg1, UnsignedCharVector jarg1_, boolean jarg2);
  
  /**
   * Frees the native bitmap; Bitmap.delete calls it at most once per owned address.
   */
  public final static native void delete_Bitmap(long jarg1);
  
}
