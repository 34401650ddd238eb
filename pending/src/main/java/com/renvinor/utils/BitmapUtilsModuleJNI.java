/*
 * Native declarations behind BitmapUtils. Bitmap here means the Android class because of the
 * import; the library bitmap is written with its full name.
 */
package com.renvinor.utils;

import android.graphics.Bitmap;

public class BitmapUtilsModuleJNI {
  public final static native void delete_BitmapUtils(long jarg1);
  /**
   * A long result is a native pointer, 0 when nothing was made.
   */
  public final static native long BitmapUtils_loadBitmapFromAssets__SWIG_0(String jarg1);
  public final static native long BitmapUtils_loadBitmapFromAssets__SWIG_1(String jarg1, boolean jarg2);
  public final static native long BitmapUtils_loadBitmapFromFile__SWIG_0(String jarg1);
  public final static native long BitmapUtils_loadBitmapFromFile__SWIG_1(String jarg1, boolean jarg2);
  public final static native long BitmapUtils_createBitmapFromAndroidBitmap__SWIG_0(Bitmap jarg1);
  public final static native long BitmapUtils_createBitmapFromAndroidBitmap__SWIG_1(Bitmap jarg1, boolean jarg2);
  /**
   * Takes the library bitmap both as a pointer and as an object, and returns an Android bitmap
   * directly.
   */
  public final static native Bitmap BitmapUtils_createAndroidBitmapFromBitmap(long jarg1, com.renvinor.graphics.Bitmap jarg2);
}
