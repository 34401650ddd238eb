/*
 * Declares the native functions that PackageMetaInfo calls; each takes the native pointer followed
 * by its Java wrapper. getArrayElement, getMapKeys and getMapElement return native pointers that
 * PackageMetaInfo wraps with ownership. getType returns an integer that
 * PackageMetaInfoType.swigToEnum maps to a constant.
 */
package com.renvinor.packagemanager;

public class PackageMetaInfoModuleJNI {
  public final native static void delete_PackageMetaInfo(long jarg1);
  public final native static String PackageMetaInfo_getJsonValue(long jarg1, PackageMetaInfo jarg1_);
  public final native static int PackageMetaInfo_getType(long jarg1, PackageMetaInfo jarg1_);
  public final native static String PackageMetaInfo_getString(long jarg1, PackageMetaInfo jarg1_);
  public final native static boolean PackageMetaInfo_getBool(long jarg1, PackageMetaInfo jarg1_);
  public final native static long PackageMetaInfo_getLong(long jarg1, PackageMetaInfo jarg1_);
  public final native static double PackageMetaInfo_getDouble(long jarg1, PackageMetaInfo jarg1_);
  public final native static int PackageMetaInfo_getArraySize(long jarg1, PackageMetaInfo jarg1_);
  public final native static long PackageMetaInfo_getArrayElement(long jarg1, PackageMetaInfo jarg1_, int jarg2);
  public final native static long PackageMetaInfo_getMapKeys(long jarg1, PackageMetaInfo jarg1_);
  public final native static long PackageMetaInfo_getMapElement(long jarg1, PackageMetaInfo jarg1_, String jarg2);
}
