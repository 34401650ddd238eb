/*
 * Mirrors a native enumeration: each constant takes its int from BitmapModuleJNI at class
 * initialization, and swigToEnum maps ints returned by native code back to constants.
 */
package com.renvinor.graphics;

public enum ColorFormat {
  COLOR_FORMAT_UNSUPPORTED(BitmapModuleJNI.COLOR_FORMAT_UNSUPPORTED_get()),
  COLOR_FORMAT_GRAYSCALE(BitmapModuleJNI.COLOR_FORMAT_GRAYSCALE_get()),
  COLOR_FORMAT_GRAYSCALE_ALPHA(BitmapModuleJNI.COLOR_FORMAT_GRAYSCALE_ALPHA_get()),
  COLOR_FORMAT_RGB(BitmapModuleJNI.COLOR_FORMAT_RGB_get()),
  COLOR_FORMAT_RGBA(BitmapModuleJNI.COLOR_FORMAT_RGBA_get()),
  COLOR_FORMAT_BGRA(BitmapModuleJNI.COLOR_FORMAT_BGRA_get()),
  COLOR_FORMAT_RGBA_4444(BitmapModuleJNI.COLOR_FORMAT_RGBA_4444_get()),
  COLOR_FORMAT_RGB_565(BitmapModuleJNI.COLOR_FORMAT_RGB_565_get());
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static ColorFormat swigToEnum(int swigValue) {
    ColorFormat[] swigValues = ColorFormat.class.getEnumConstants();
    // Fast path: when the value equals a constant's position, for example value 2 at index 2, the
    // array lookup returns it without scanning; otherwise a linear search runs, and an unknown
    // value throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ColorFormat swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ColorFormat.class + " with value " + swigValue);
  }
  
  private ColorFormat() {
    this.swigValue = ColorFormat$SwigNext.next++;
  }
  
  private ColorFormat(int swigValue) {
    this.swigValue = swigValue;
    // Records the next value, so a constant declared after this one without a value would continue
    // the sequence.
    ColorFormat$SwigNext.next = swigValue+1;
  }
  
  private ColorFormat(ColorFormat swigEnum) {
    this.swigValue = swigEnum.swigValue;
    ColorFormat$SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
}
