/*
 * Lists the kinds of value a PackageMetaInfo can hold and maps them to and from the integers used
 * by native code. Constants declared without arguments take consecutive values from SwigNext.next,
 * starting at 0 in declaration order, so NULL is 0 and MAP is 6.
 */
package com.renvinor.packagemanager;

/**
 * Package meta info type.
 */
public enum PackageMetaInfoType {
  /**
   * Null meta info.
   */
  PACKAGE_META_INFO_TYPE_NULL,
  /**
   * String meta info.
   */
  PACKAGE_META_INFO_TYPE_STRING,
  /**
   * Boolean meta info.
   */
  PACKAGE_META_INFO_TYPE_BOOL,
  /**
   * Integer meta info.
   */
  PACKAGE_META_INFO_TYPE_INTEGER,
  /**
   * Double meta info.
   */
  PACKAGE_META_INFO_TYPE_DOUBLE,
  /**
   * Array (list) meta info.
   */
  PACKAGE_META_INFO_TYPE_ARRAY,
  /**
   * Map (dictionary) meta info.
   */
  PACKAGE_META_INFO_TYPE_MAP;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The fast path indexes the array directly when the value equals its position; for example, 3
   * gives PACKAGE_META_INFO_TYPE_INTEGER. Otherwise a linear search runs, and a value such as -1
   * or 7 throws IllegalArgumentException.
   */
  public static PackageMetaInfoType swigToEnum(int swigValue) {
    PackageMetaInfoType[] swigValues = PackageMetaInfoType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PackageMetaInfoType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PackageMetaInfoType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PackageMetaInfoType() {
    // The counter lives in the separate SwigNext class because Java forbids enum constructors from
    // reading non-constant static fields of their own enum.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PackageMetaInfoType(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value resets the counter, so later default constants continue from that value
    // plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PackageMetaInfoType(PackageMetaInfoType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    static int next = 0;

    private SwigNext() {}
  }
}
