/*
 * Native method declarations behind AssetUtils; loadBytes returns a raw native pointer, or 0.
 */
package com.renvinor.utils;

import android.content.res.AssetManager;

public class AssetUtilsModuleJNI {
  public final static native void delete_AssetUtils(long jarg1);
  public final static native void AssetUtils_setAssetManagerPointer(AssetManager jarg1);
  public final static native long AssetUtils_loadBytes(String jarg1);
}
