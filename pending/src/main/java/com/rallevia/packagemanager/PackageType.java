/*
 * Package kinds whose int values come from PackageInfoModuleJNI getters when the enum is
 * initialized. swigToEnum maps such an int back to its constant.
 */
package com.rallevia.packagemanager;

public enum PackageType {

  PACKAGE_TYPE_MAP(PackageInfoModuleJNI.PACKAGE_TYPE_MAP_get()),


  PACKAGE_TYPE_ROUTING(PackageInfoModuleJNI.PACKAGE_TYPE_ROUTING_get()),


  PACKAGE_TYPE_GEOCODING(PackageInfoModuleJNI.PACKAGE_TYPE_GEOCODING_get()),


  PACKAGE_TYPE_VALHALLA_ROUTING(PackageInfoModuleJNI.PACKAGE_TYPE_VALHALLA_ROUTING_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The index fast path only succeeds when a constant's value equals its position. Otherwise a
   * linear scan finds the match, and a value that matches no constant throws
   * IllegalArgumentException.
   */
  public static PackageType swigToEnum(int swigValue) {
    PackageType[] swigValues = PackageType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PackageType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PackageType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PackageType() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Every constant here uses this constructor. It also sets SwigNext.next to one past the given
   * value, which only matters for a later constant built with the no-argument constructor.
   */
  @SuppressWarnings("unused")
  private PackageType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PackageType(PackageType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
