/*
 * Wraps a native style that combines a point, a line and a polygon style; it is built from three
 * Java style wrappers and returns each part as a new wrapper. It follows the same
 * address-and-ownership pattern as the other styles: its own address for native calls, an upcast
 * one for Style, and a delete() that frees the native object at most once when owned.
 * swigCreatePolymorphicInstance maps a native address to the most specific Java subclass by class
 * name.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

/**
 * Style for geometry collections.
*/
public class GeometryCollectionStyle extends Style {
  /**
   * Native address of this style; 0 after delete().
   */
  private long swigCPtr;

  public GeometryCollectionStyle(long cPtr, boolean cMemoryOwn) {
    super(GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeometryCollectionStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The ownership flag is cleared before freeing, so a later call or the finalizer skips the
    // native delete; Style.delete() still runs.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryCollectionStyleModuleJNI.delete_GeometryCollectionStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Creates correct style from C pointer.
   * This method allows correct polymorphic behaviour for style classes.
   * @param cPtr C pointer to object.
   * @param cMemoryOwn boolean flag if memory management is passed to this object.
   * @return Correct subclass instance for this C pointer.
   */
  public static GeometryCollectionStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    
    // Null is passed as the wrapper because none exists yet; an existing bound Java object is
    // returned as is.
    Object director = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      // Requested object is a director, no need to instantiate, simply return it
      return ((GeometryCollectionStyle)director);
    }

    String className = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetClassName(cPtr, null);
    try {
      // Reflection on the reported class name picks the subclass; any exception, such as a wrong
      // type on the cast, is logged and turns into null.
      Class classType = Class.forName("com.renvinor.styles." + className);
      Class[] maketypes = {long.class, boolean.class};
      Object[] v = {cPtr, cMemoryOwn};
      java.lang.reflect.Constructor maker = classType.getDeclaredConstructor(maketypes);
      GeometryCollectionStyle result = (GeometryCollectionStyle)maker.newInstance(v);
      return result;
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public GeometryCollectionStyle(PointStyle pointStyle, LineStyle lineStyle, PolygonStyle polygonStyle) {
    // Each style goes as its address (0 for null, via getCPtr) plus the wrapper itself, which
    // stays reachable during the call; this wrapper owns the new native object.
    this(GeometryCollectionStyleModuleJNI.new_GeometryCollectionStyle(PointStyle.getCPtr(pointStyle), pointStyle, LineStyle.getCPtr(lineStyle), lineStyle, PolygonStyle.getCPtr(polygonStyle), polygonStyle), true);
  }

  public PointStyle getPointStyle() {
    long cPtr = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_getPointStyle(swigCPtr, this);
    // Each call returns a new wrapper with ownership true unless the native style has a director
    // object; address 0 yields null.
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public LineStyle getLineStyle() {
    long cPtr = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_getLineStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public PolygonStyle getPolygonStyle() {
    long cPtr = GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_getPolygonStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeometryCollectionStyleModuleJNI.GeometryCollectionStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
