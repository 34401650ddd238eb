/*
 * Declares the native functions behind PackageTileMask; each takes the native pointer followed by
 * its Java wrapper, and the tile status comes back as an int.
 */
package com.renvinor.packagemanager;

public class PackageTileMaskModuleJNI {
  public final native static String PackageTileMask_getStringValue(long jarg1, PackageTileMask jarg1_);
  public final native static int PackageTileMask_getMaxZoomLevel(long jarg1, PackageTileMask jarg1_);
  public final native static void delete_PackageTileMask(long jarg1);
  public final native static int PackageTileMask_getTileStatus(long jarg1, PackageTileMask jarg1_, int jarg2, int jarg3, int jarg4);
}
