/*
 * Creates native bitmaps from assets, files or Android bitmaps, and turns a native bitmap back
 * into an Android one. Each loader calls one native entry point and wraps the returned pointer in
 * a Bitmap that owns the native memory, so freeing it is left to that Bitmap's delete or finalize.
 * A 0 pointer from native code becomes null rather than an empty Bitmap.
 */
package com.renvinor.utils;

import com.renvinor.graphics.Bitmap;

public class BitmapUtils {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public BitmapUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BitmapUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BitmapUtilsModuleJNI.delete_BitmapUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The one-argument form calls a separate native entry point without a padding value, so it does
   * not share a code path with the two-argument overload.
   */
  public static Bitmap loadBitmapFromAssets(String assetPath) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_loadBitmapFromAssets__SWIG_0(assetPath);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The padding flag is passed through to native code unchanged.
   */
  public static Bitmap loadBitmapFromAssets(String assetPath, boolean padding) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_loadBitmapFromAssets__SWIG_1(assetPath, padding);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public static Bitmap loadBitmapFromFile(String filePath) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_loadBitmapFromFile__SWIG_0(filePath);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public static Bitmap loadBitmapFromFile(String filePath, boolean padding) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_loadBitmapFromFile__SWIG_1(filePath, padding);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The Android bitmap is handed to native code as a Java object; the result is a new owning
   * wrapper, or null for a 0 pointer.
   */
  public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_createBitmapFromAndroidBitmap__SWIG_0(androidBitmap);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap, boolean padding) {
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_createBitmapFromAndroidBitmap__SWIG_1(androidBitmap, padding);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public static android.graphics.Bitmap createAndroidBitmapFromBitmap(Bitmap bitmap) {
    // Bitmap.getCPtr turns a null bitmap into pointer 0, and passing the bitmap object as well
    // keeps it reachable for the length of the native call.
    return BitmapUtilsModuleJNI.BitmapUtils_createAndroidBitmapFromBitmap(Bitmap.getCPtr(bitmap), bitmap);
  }

}
