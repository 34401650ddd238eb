/*
 * Declares the native methods behind a PackageManager wrapper. They cover construction from four
 * strings, deletion, listener get and set, and queries on local and server packages. They also
 * start, prioritise, cancel and stop package tasks. Instance methods take the native pointer
 * followed by the Java wrapper. Methods returning long hand back a native pointer for the caller
 * to wrap, and boolean results come straight from native code.
 */
package com.renvinor.packagemanager;

public class PackageManagerModuleJNI {
  public final native static long new_PackageManager(String jarg1, String jarg2, String jarg3, String jarg4);
  public final native static void delete_PackageManager(long jarg1);
  /**
   * The listener is passed both as a native pointer and as its Java wrapper, the pair that
   * PackageManagerListener.getCPtr and the object itself supply.
   */
  public final native static void PackageManager_setPackageManagerListener(long jarg1, PackageManager jarg1_, long jarg2, PackageManagerListener jarg2_);
  /**
   * Returns only a native pointer, which PackageManagerListener.swigCreatePolymorphicInstance can
   * map back to a Java object.
   */
  public final native static long PackageManager_getPackageManagerListener(long jarg1, PackageManager jarg1_);
  public final native static long PackageManager_getLocalPackageStatus(long jarg1, PackageManager jarg1_, String jarg2, int jarg3);
  public final native static long PackageManager_getLocalPackages(long jarg1, PackageManager jarg1_);
  public final native static long PackageManager_getLocalPackage(long jarg1, PackageManager jarg1_, String jarg2);
  public final native static int PackageManager_getServerPackageListAge(long jarg1, PackageManager jarg1_);
  public final native static long PackageManager_getServerPackageListMetaInfo(long jarg1, PackageManager jarg1_);
  public final native static long PackageManager_getServerPackages(long jarg1, PackageManager jarg1_);
  public final native static long PackageManager_getServerPackage(long jarg1, PackageManager jarg1_, String jarg2);
  public final native static boolean PackageManager_startPackageListDownload(long jarg1, PackageManager jarg1_);
  public final native static boolean PackageManager_startPackageRemove(long jarg1, PackageManager jarg1_, String jarg2);
  public final native static boolean PackageManager_startPackageImport(long jarg1, PackageManager jarg1_, String jarg2, int jarg3, String jarg4);
  public final native static boolean PackageManager_startPackageDownload(long jarg1, PackageManager jarg1_, String jarg2);
  public final native static void PackageManager_setPackagePriority(long jarg1, PackageManager jarg1_, String jarg2, int jarg3);
  public final native static void PackageManager_cancelPackageTasks(long jarg1, PackageManager jarg1_, String jarg2);
  public final native static boolean PackageManager_start(long jarg1, PackageManager jarg1_);
  public final native static void PackageManager_stop(long jarg1, PackageManager jarg1_, boolean jarg2);
}
