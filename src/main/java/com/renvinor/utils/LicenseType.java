/*
 * Lists license types, each paired with an integer matching the native side. swigToEnum turns such
 * an integer back into a constant, and the constructors use a shared counter in
 * LicenseType$SwigNext to number constants that have no explicit value.
 */
package com.renvinor.utils;

public enum LicenseType {
  LICENSE_TYPE_EVALUATION,
  LICENSE_TYPE_EXPIRED,
  LICENSE_TYPE_RENVINOR,
  LICENSE_TYPE_CUSTOM;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the array index first, then scans. Value 2 finds LICENSE_TYPE_RENVINOR at index 2 at
   * once; -1 or 4 matches nothing and throws.
   */
  public static LicenseType swigToEnum(int swigValue) {
    LicenseType[] swigValues = LicenseType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LicenseType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LicenseType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LicenseType() {
    // With no explicit values the four constants get 0, 1, 2 and 3 in order.
    this.swigValue = LicenseType$SwigNext.next++;
  }
  
  @SuppressWarnings("unused")
  private LicenseType(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value moves the counter, so a later constant without a value follows on from it.
    LicenseType$SwigNext.next = swigValue+1;
  }
  
  @SuppressWarnings("unused")
  private LicenseType(LicenseType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    LicenseType$SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
}
