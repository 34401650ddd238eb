/*
 * Declares the native functions behind PackageStatus, plus getters for the native integer of each
 * package action constant. Actions cross as ints, which PackageStatus converts with
 * PackageAction.swigValue and PackageAction.swigToEnum.
 */
package com.renvinor.packagemanager;

public class PackageStatusModuleJNI {
  public final native static int PACKAGE_ACTION_WAITING_get();
  public final native static int PACKAGE_ACTION_COPYING_get();
  public final native static int PACKAGE_ACTION_DOWNLOADING_get();
  public final native static int PACKAGE_ACTION_REMOVING_get();
  public final native static int PACKAGE_ACTION_READY_get();
  public final native static long new_PackageStatus(int jarg1, boolean jarg2, float jarg3);
  public final native static void delete_PackageStatus(long jarg1);
  public final native static int PackageStatus_getCurrentAction(long jarg1, PackageStatus jarg1_);
  public final native static boolean PackageStatus_isPaused(long jarg1, PackageStatus jarg1_);
  public final native static float PackageStatus_getProgress(long jarg1, PackageStatus jarg1_);
}
