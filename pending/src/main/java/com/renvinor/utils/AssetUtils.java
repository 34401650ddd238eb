/*
 * Lets native code read Android assets: the AssetManager is handed over first, after which
 * loadBytes returns an asset's bytes as a native-backed vector, or null when native code returns
 * no pointer.
 */
package com.renvinor.utils;

import android.content.res.AssetManager;

import com.renvinor.wrappedcommons.UnsignedCharVector;

public class AssetUtils {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public AssetUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AssetUtils obj) {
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
        AssetUtilsModuleJNI.delete_AssetUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Loading assets with loadBytes goes through native code, which this call gives the
   * AssetManager.
   */
  public static void setAssetManagerPointer(AssetManager assetManager) {
    AssetUtilsModuleJNI.AssetUtils_setAssetManagerPointer(assetManager);
  }

  public static UnsignedCharVector loadBytes(String assetPath) {
    long cPtr = AssetUtilsModuleJNI.AssetUtils_loadBytes(assetPath);
    // The vector owns its native memory, so deleting or collecting it frees those bytes.
    return (cPtr == 0) ? null : new UnsignedCharVector(cPtr, true);
  }

}
