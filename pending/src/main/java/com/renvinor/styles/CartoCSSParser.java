/*
 * Turns CartoCSS text into point, line, polygon or marker style builders through static native
 * calls, wrapping each native result in a Java builder that owns it. A parser instance only holds
 * a native parser and its ownership flag; the static factory methods need no instance. delete()
 * frees the native parser at most once, and only when this wrapper owns it.
 */
package com.renvinor.styles;

/**
 * Parser utility for creating styles from a CartoCSS text.
*/
public class CartoCSSParser {
  /**
   * True when this wrapper must free the native parser; cleared before freeing.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public CartoCSSParser(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CartoCSSParser obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * There is no base wrapper to pass on to, so teardown ends after the native parser is freed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CartoCSSParserModuleJNI.delete_CartoCSSParser(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a point style builder from the CartoCSS style description.
   * @param css CartoCSS style
   * @return Point style builder, or null if none was created
  */
  public static PointStyleBuilder createPointStyleBuilder(String css) {
    // Address 0 means the native parser created no builder from this text and yields null;
    // otherwise the builder is wrapped with ownership true, so the Java builder frees it on
    // delete().
    long cPtr = CartoCSSParserModuleJNI.CartoCSSParser_createPointStyleBuilder(css);
    return (cPtr == 0) ? null : PointStyleBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Creates a line style builder from the CartoCSS style description.
   * @param css CartoCSS style
   * @return Line style builder, or null if none was created
  */
  public static LineStyleBuilder createLineStyleBuilder(String css) {
    long cPtr = CartoCSSParserModuleJNI.CartoCSSParser_createLineStyleBuilder(css);
    return (cPtr == 0) ? null : LineStyleBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Creates a polygon style builder from the CartoCSS style description.
   * @param css CartoCSS style
   * @return Polygon style builder, or null if none was created
  */
  public static PolygonStyleBuilder createPolygonStyleBuilder(String css) {
    long cPtr = CartoCSSParserModuleJNI.CartoCSSParser_createPolygonStyleBuilder(css);
    return (cPtr == 0) ? null : PolygonStyleBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Creates a marker style builder from the CartoCSS style description.
   * @param css CartoCSS style
   * @return Marker style builder, or null if none was created
  */
  public static MarkerStyleBuilder createMarkerStyleBuilder(String css) {
    long cPtr = CartoCSSParserModuleJNI.CartoCSSParser_createMarkerStyleBuilder(css);
    return (cPtr == 0) ? null : MarkerStyleBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public CartoCSSParser() {
    // Creates a native parser and takes ownership of it, so delete() or the finalizer frees it.
    this(CartoCSSParserModuleJNI.new_CartoCSSParser(), true);
  }

}
